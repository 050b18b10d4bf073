// Stand-in for Minecraft's EnchantmentHelper, over the stand-in game's three enchantments and
// their effects.
package net.minecraft.world.item.enchantment;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
	/**
	 * These effects are fixed here, whereas Minecraft reads them from each enchantment's
	 * definition.
	 */
	public static final Map<String, Set<DataComponentType<?>>> EFFECTS = Map.of(
		"minecraft:sharpness", Set.of(),
		"minecraft:mending", Set.of(),
		"minecraft:vanishing_curse", Set.of(EnchantmentEffectComponents.PREVENT_EQUIPMENT_DROP)
	);

	private EnchantmentHelper() {
	}

	public static boolean has(ItemStack stack, DataComponentType<?> effect) {
		List<String> enchantments = stack.get(DataComponents.ENCHANTMENTS);
		return enchantments != null && enchantments.stream().anyMatch(id -> EFFECTS.get(id).contains(effect));
	}
}
