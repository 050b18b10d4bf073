// Stand-in for Minecraft's Identifier: "namespace:path", the namespace "minecraft" when left out.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
	/**
	 * Returns null unless the namespace is of [a-z0-9_.-] and the path of [a-z0-9_./-].
	 */
	public static Identifier tryParse(String text) {
		int colon = text.indexOf(':');
		String namespace = colon < 0 ? "minecraft" : text.substring(0, colon);
		String path = text.substring(colon + 1);
		return namespace.matches("[a-z0-9_.-]+") && path.matches("[a-z0-9_./-]+") ? new Identifier(namespace, path) : null;
	}

	@Override
	public String toString() {
		return this.namespace + ":" + this.path;
	}
}
