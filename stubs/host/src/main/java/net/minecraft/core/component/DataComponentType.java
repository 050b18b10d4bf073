// Stand-in for Minecraft's DataComponentType, known by its id.
package net.minecraft.core.component;

public record DataComponentType<T>(String id) {
	@Override
	public String toString() {
		return this.id;
	}
}
