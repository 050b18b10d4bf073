/*
 * Decides whether one stack survives death under a dimension profile, returning a keep flag plus a
 * short reason string that appears in debug logs. Checks run in a fixed order and the first match
 * wins: empty, prevent-drop enchantment, drop list, keep list, rarity, enchanted, customized, then
 * no match. Every verdict is a shared constant, so evaluating a stack creates no result objects.
 * activeProfile picks the profile for the player's dimension from the live config, or returns null
 * when no rules apply.
 */
package com.lanralio.rarity.keep;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.gamerules.GameRules;

public final class KeepRules {
	private static final KeepResult EMPTY = new KeepResult(false, "empty");
	/**
	 * Stacks with an equipment-drop-preventing enchantment effect are never kept, and this check
	 * comes before both lists, so neither list can override it.
	 */
	private static final KeepResult DESTROY_ON_DEATH = new KeepResult(false, "destroy_on_death");
	private static final KeepResult DROP_LIST = new KeepResult(false, "drop_list");
	private static final KeepResult KEEP_LIST = new KeepResult(true, "keep_list");
	private static final KeepResult ENCHANTED = new KeepResult(true, "enchanted");
	private static final KeepResult CUSTOMIZED = new KeepResult(true, "customized");
	private static final KeepResult NO_MATCH = new KeepResult(false, "no_match");
	/**
	 * One result per Rarity value, built once; for example, EPIC maps to keep=true with the reason
	 * "rarity_epic".
	 */
	private static final Map<Rarity, KeepResult> RARITY_RESULTS = buildRarityResults();
	/**
	 * Patched components that do not count as customization: wear, repair cost and both kinds of
	 * enchantment. A stack whose patch holds only DAMAGE is therefore not customized.
	 */
	private static final Set<DataComponentType<?>> UNCUSTOMIZED_COMPONENTS = Set.of(
		DataComponents.DAMAGE,
		DataComponents.REPAIR_COST,
		DataComponents.ENCHANTMENTS,
		DataComponents.STORED_ENCHANTMENTS
	);

	public record KeepResult(boolean keep, String reason) {
	}

	private KeepRules() {
	}

	/**
	 * Returns null when the mod is disabled, when the dimension has no profile, or when the
	 * profile is switched off.
	 */
	public static RarityKeepConfig.DimensionProfile activeProfile(ServerPlayer player) {
		RarityKeepConfig config = RarityKeepConfigManager.getConfig();
		if (!config.enabled) {
			return null;
		}

		RarityKeepConfig.DimensionProfile profile = config.getProfile(player.level().dimension());
		if (profile == null || !profile.profileEnabled) {
			return null;
		}

		return profile;
	}

	public static KeepResult evaluate(RarityKeepConfig.DimensionProfile profile, ItemStack stack) {
		if (stack.isEmpty()) {
			return EMPTY;
		}

		if (EnchantmentHelper.has(stack, EnchantmentEffectComponents.PREVENT_EQUIPMENT_DROP)) {
			return DESTROY_ON_DEATH;
		}

		Identifier stackId = BuiltInRegistries.ITEM.getKey(stack.getItem());

		// The drop list is checked before the keep list, so an item listed in both is dropped.
		if (profile.matchesDropList(stack, stackId)) {
			return DROP_LIST;
		}

		if (profile.matchesKeepList(stack, stackId)) {
			return KEEP_LIST;
		}

		// RARITY_RESULTS has an entry for every Rarity, so this lookup cannot return null.
		if (profile.keepByRarity && profile.matchesRarity(stack.getRarity())) {
			return RARITY_RESULTS.get(stack.getRarity());
		}

		if (profile.keepEnchanted && isEnchanted(stack)) {
			return ENCHANTED;
		}

		if (profile.keepCustomized && isCustomized(stack)) {
			return CUSTOMIZED;
		}

		return NO_MATCH;
	}

	public static boolean isVanillaKeepInventoryEnabled(ServerPlayer player) {
		// Boolean.TRUE.equals makes a null rule value count as off.
		return Boolean.TRUE.equals(player.level().getGameRules().get(GameRules.KEEP_INVENTORY));
	}

	public static String describeStack(ItemStack stack) {
		Identifier itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
		return itemId + " x" + stack.getCount();
	}

	private static boolean isEnchanted(ItemStack stack) {
		// Enchanted books hold STORED_ENCHANTMENTS rather than enchantments, so a non-default
		// value of that component also counts.
		return stack.isEnchanted() || stack.hasNonDefault(DataComponents.STORED_ENCHANTMENTS);
	}

	private static boolean isCustomized(ItemStack stack) {
		// Any patch entry whose type is outside UNCUSTOMIZED_COMPONENTS makes the stack
		// customized, and the first such entry ends the scan.
		for (Map.Entry<DataComponentType<?>, ?> entry : stack.getComponentsPatch().entrySet()) {
			if (!UNCUSTOMIZED_COMPONENTS.contains(entry.getKey())) {
				return true;
			}
		}

		return false;
	}

	private static Map<Rarity, KeepResult> buildRarityResults() {
		EnumMap<Rarity, KeepResult> results = new EnumMap<>(Rarity.class);
		for (Rarity rarity : Rarity.values()) {
			results.put(rarity, new KeepResult(true, "rarity_" + rarity.name().toLowerCase(Locale.ROOT)));
		}
		return results;
	}
}
