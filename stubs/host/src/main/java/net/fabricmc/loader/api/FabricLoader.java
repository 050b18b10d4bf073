// Stand-in for Fabric Loader's FabricLoader, over the mods that the launcher found.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.fabricmc.loader.impl.launch.Launch;

public final class FabricLoader {
	private static final FabricLoader INSTANCE = new FabricLoader();

	public static FabricLoader getInstance() {
		return INSTANCE;
	}

	/**
	 * config/ in the game directory, which is the working directory.
	 */
	public Path getConfigDir() {
		return Path.of("config");
	}

	public boolean isModLoaded(String id) {
		return Launch.MODS.containsKey(id);
	}

	public Collection<String> getAllModIds() {
		return Launch.MODS.keySet();
	}

	/**
	 * A new instance of each class named under the key in the mods' entrypoints, in mod order.
	 */
	public <T> List<T> getEntrypoints(String key, Class<T> type) {
		List<T> entrypoints = new ArrayList<>();
		for (JsonObject mod : Launch.MODS.values()) {
			JsonObject all = mod.getAsJsonObject("entrypoints");
			if (all == null || !all.has(key)) {
				continue;
			}
			for (JsonElement name : all.getAsJsonArray(key)) {
				try {
					entrypoints.add(type.cast(Class.forName(name.getAsString(), true, FabricLoader.class.getClassLoader()).getConstructor().newInstance()));
				} catch (ReflectiveOperationException exception) {
					throw new IllegalStateException("Could not create entrypoint " + name, exception);
				}
			}
		}
		return entrypoints;
	}
}
