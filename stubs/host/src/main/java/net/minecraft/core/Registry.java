// Stand-in for Minecraft's Registry: values under identifiers, both ways.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Registry<T> {
	private final ResourceKey<Registry<T>> key;
	private final Map<Identifier, T> values = new HashMap<>();
	private final Map<T, Identifier> keys = new HashMap<>();

	public Registry(String name) {
		this.key = ResourceKey.createRegistryKey(Identifier.tryParse(name));
	}

	/**
	 * Repeated ids overwrite silently here; Minecraft's registries throw on a duplicate key.
	 */
	public void register(String id, T value) {
		Identifier key = Identifier.tryParse(id);
		this.values.put(key, value);
		this.keys.put(value, key);
	}

	public ResourceKey<? extends Registry<T>> key() {
		return this.key;
	}

	public Identifier getKey(T value) {
		return this.keys.get(value);
	}

	public T getValue(Identifier id) {
		return this.values.get(id);
	}
}
