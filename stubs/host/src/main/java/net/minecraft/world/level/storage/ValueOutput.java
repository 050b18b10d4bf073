// Stand-in for Minecraft's ValueOutput: writes save data into a plain nested map.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ValueOutput {
	private final Map<String, Object> data;

	public ValueOutput(Map<String, Object> data) {
		this.data = data;
	}

	public void discard(String key) {
		this.data.remove(key);
	}

	public ValueOutput child(String key) {
		Map<String, Object> child = new LinkedHashMap<>();
		this.data.put(key, child);
		return new ValueOutput(child);
	}

	public <T> void store(String key, Codec<T> codec, T value) {
		this.data.put(key, codec.encode(value));
	}

	public <T> TypedOutputList<T> list(String key, Codec<T> codec) {
		List<Object> list = new ArrayList<>();
		this.data.put(key, list);
		return value -> list.add(codec.encode(value));
	}

	public interface TypedOutputList<T> {
		void add(T value);
	}
}
