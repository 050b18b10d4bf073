// Stand-in for Minecraft's Component: a literal text, or a key resolved through the mods'
// assets/<id>/lang/en_us.json, with each %s taking the next argument; a missing key shows itself.
package net.minecraft.network.chat;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

public final class Component {
	private static Map<String, String> language;

	private final String text;
	private final Object[] args;
	private final boolean literal;

	private Component(String text, Object[] args, boolean literal) {
		this.text = text;
		this.args = args;
		this.literal = literal;
	}

	public static Component literal(String text) {
		return new Component(text, new Object[0], true);
	}

	public static Component translatable(String key, Object... args) {
		return new Component(key, args, false);
	}

	public String getString() {
		if (this.literal) {
			return this.text;
		}
		String result = language().getOrDefault(this.text, this.text);
		for (Object arg : this.args) {
			// Only bare %s is filled, left to right, and a %s inside an inserted argument gets
			// filled too; Minecraft also reads %1$s and %% and never rescans inserted text.
			int index = result.indexOf("%s");
			if (index >= 0) {
				result = result.substring(0, index) + (arg instanceof Component component ? component.getString() : arg) + result.substring(index + 2);
			}
		}
		return result;
	}

	@Override
	public String toString() {
		return this.getString();
	}

	@SuppressWarnings("unchecked")
	private static synchronized Map<String, String> language() {
		if (language == null) {
			language = new HashMap<>();
			for (String modId : FabricLoader.getInstance().getAllModIds()) {
				try (InputStream in = Component.class.getClassLoader().getResourceAsStream("assets/" + modId + "/lang/en_us.json")) {
					if (in != null) {
						language.putAll(new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Map.class));
					}
				} catch (IOException exception) {
					throw new UncheckedIOException(exception);
				}
			}
		}
		return language;
	}
}
