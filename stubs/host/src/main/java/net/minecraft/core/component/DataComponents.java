// Stand-in for Minecraft's DataComponents; enchantments are lists of enchantment ids here.
package net.minecraft.core.component;

import java.util.List;

public final class DataComponents {
	public static final DataComponentType<Integer> DAMAGE = new DataComponentType<>("minecraft:damage");
	public static final DataComponentType<Integer> REPAIR_COST = new DataComponentType<>("minecraft:repair_cost");
	public static final DataComponentType<List<String>> ENCHANTMENTS = new DataComponentType<>("minecraft:enchantments");
	public static final DataComponentType<List<String>> STORED_ENCHANTMENTS = new DataComponentType<>("minecraft:stored_enchantments");
	/**
	 * A plain String here, where Minecraft's custom name holds a Component.
	 */
	public static final DataComponentType<String> CUSTOM_NAME = new DataComponentType<>("minecraft:custom_name");

	private DataComponents() {
	}
}
