// Stand-in for Minecraft's ValueInput: reads save data from a plain nested map.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class ValueInput {
	private final Map<?, ?> data;

	public ValueInput(Map<?, ?> data) {
		this.data = data;
	}

	public ValueInput childOrEmpty(String key) {
		return new ValueInput(this.data.get(key) instanceof Map<?, ?> child ? child : Map.of());
	}

	/**
	 * Undecodable data throws here; Minecraft's ValueInput reports it and returns empty.
	 */
	public <T> Optional<T> read(String key, Codec<T> codec) {
		return Optional.ofNullable(this.data.get(key)).map(codec::decode);
	}

	public <T> Iterable<T> listOrEmpty(String key, Codec<T> codec) {
		return this.data.get(key) instanceof List<?> list ? list.stream().map(codec::decode).toList() : List.of();
	}
}
