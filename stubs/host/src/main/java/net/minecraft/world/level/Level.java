// Stand-in for Minecraft's Level: a dimension.
package net.minecraft.world.level;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Level {
	public static final ResourceKey<Registry<Level>> DIMENSION = ResourceKey.createRegistryKey(Identifier.tryParse("dimension"));
	public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(DIMENSION, Identifier.tryParse("overworld"));
	public static final ResourceKey<Level> NETHER = ResourceKey.create(DIMENSION, Identifier.tryParse("the_nether"));
	public static final ResourceKey<Level> END = ResourceKey.create(DIMENSION, Identifier.tryParse("the_end"));

	private final ResourceKey<Level> dimension;

	/**
	 * This holds only a dimension key, whereas Minecraft's Level is abstract and built from many
	 * arguments.
	 */
	public Level(ResourceKey<Level> dimension) {
		this.dimension = dimension;
	}

	public ResourceKey<Level> dimension() {
		return this.dimension;
	}
}
