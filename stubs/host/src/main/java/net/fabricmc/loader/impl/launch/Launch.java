// Stand-in for Fabric Loader's launcher: defines the game and mod classes in its own class loader,
// each passed through the real Mixin transformer, reads every fabric.mod.json, calls the "main"
// entrypoints and starts the game's console.
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Launch {
	/**
	 * Each mod's fabric.mod.json by its id.
	 */
	public static final Map<String, JsonObject> MODS = new LinkedHashMap<>();
	/**
	 * Packages that the game loader leaves to the launcher's own loader.
	 */
	private static final List<String> SHARED = List.of("java.", "javax.", "jdk.", "sun.", "org.spongepowered.", "org.objectweb.asm.",
		"com.google.", "org.slf4j.", Launch.class.getPackageName() + ".");

	static GameClassLoader loader;
	private static IMixinTransformer transformer;

	private Launch() {
	}

	public static void main(String[] args) throws Exception {
		List<URL> classPath = new ArrayList<>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			classPath.add(new File(entry).toURI().toURL());
		}
		loader = new GameClassLoader(classPath.toArray(URL[]::new));

		for (URL url : Collections.list(loader.findResources("fabric.mod.json"))) {
			try (InputStream in = url.openStream()) {
				JsonObject mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
				MODS.put(mod.get("id").getAsString(), mod);
			}
		}

		MixinBootstrap.init();
		for (JsonObject mod : MODS.values()) {
			if (mod.has("mixins")) {
				// Each mixins entry must be a string here, since getAsString throws on an object;
				// Fabric Loader also accepts objects naming a config and an environment.
				mod.getAsJsonArray("mixins").forEach(config -> Mixins.addConfiguration(config.getAsString()));
			}
		}
		transformer = StandInMixinService.transformerFactory.createTransformer();

		for (JsonObject mod : MODS.values()) {
			JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
			if (entrypoints != null && entrypoints.has("main")) {
				for (JsonElement name : entrypoints.getAsJsonArray("main")) {
					// Only plain class names work here, and no check is made that the class is a
					// ModInitializer; Fabric Loader also takes method references and adapter
					// objects.
					Object initializer = loader.loadClass(name.getAsString()).getConstructor().newInstance();
					initializer.getClass().getMethod("onInitialize").invoke(initializer);
				}
			}
		}

		loader.loadClass("net.minecraft.server.Main").getMethod("main", String[].class).invoke(null, (Object) args);
	}

	/**
	 * A class file's bytes as the class path holds them, or null.
	 */
	static byte[] classBytes(String name) throws IOException {
		try (InputStream in = loader.getResourceAsStream(name.replace('.', '/') + ".class")) {
			return in == null ? null : in.readAllBytes();
		}
	}

	static final class GameClassLoader extends URLClassLoader {
		GameClassLoader(URL[] urls) {
			super(urls, Launch.class.getClassLoader());
		}

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			if (SHARED.stream().anyMatch(name::startsWith)) {
				return super.loadClass(name, resolve);
			}

			synchronized (this.getClassLoadingLock(name)) {
				Class<?> loaded = this.findLoadedClass(name);
				if (loaded != null) {
					return loaded;
				}

				try {
					byte[] bytes = classBytes(name);
					if (bytes == null) {
						throw new ClassNotFoundException(name);
					}
					bytes = transformer.transformClassBytes(name, name, bytes);
					return this.defineClass(name, bytes, 0, bytes.length);
				} catch (IOException exception) {
					throw new ClassNotFoundException(name, exception);
				}
			}
		}
	}
}
