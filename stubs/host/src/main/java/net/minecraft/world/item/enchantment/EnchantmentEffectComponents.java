// Stand-in for Minecraft's EnchantmentEffectComponents.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.component.DataComponentType;

public final class EnchantmentEffectComponents {
	/**
	 * Minecraft's version has type Unit, not Boolean.
	 */
	public static final DataComponentType<Boolean> PREVENT_EQUIPMENT_DROP = new DataComponentType<>("minecraft:prevent_equipment_drop");

	private EnchantmentEffectComponents() {
	}
}
