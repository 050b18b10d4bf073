/*
 * Calls KeepRules.evaluate directly on stacks built from the item registry and checks the reason
 * string it gives under a profile. stack makes a count-1 stack from an id, and reason keeps only
 * the reason of the result.
 */
package com.lanralio.rarity.keep;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class KeepRulesTest {
	private static ItemStack stack(String id) {
		return new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.tryParse(id)), 1);
	}

	private static String reason(RarityKeepConfig.DimensionProfile profile, ItemStack stack) {
		return KeepRules.evaluate(profile, stack).reason();
	}

	@Test
	void checksRunInOrderOfPrecedence() {
		RarityKeepConfig.DimensionProfile profile = RarityKeepConfig.DimensionProfile.createDefault();
		profile.keepCustomized = true;
		// normalize runs after the list is set, and the invalid "bad id" entry must not stop the
		// elytra entry from matching.
		profile.keep = List.of("minecraft:elytra", "bad id");
		profile.normalize();

		// Precedence as checked here: the keep list comes before rarity (the elytra is epic too).
		// Rarity comes before enchantment, since the enchanted egg reports rarity_epic.
		// Enchantment comes before customization, since the named enchanted sword reports
		// enchanted. An empty stack reports empty.
		assertEquals("keep_list", reason(profile, stack("minecraft:elytra")));
		ItemStack enchantedEgg = stack("minecraft:dragon_egg");
		enchantedEgg.set(DataComponents.ENCHANTMENTS, List.of("minecraft:mending"));
		assertEquals("rarity_epic", reason(profile, enchantedEgg));
		ItemStack namedSword = stack("minecraft:diamond_sword");
		namedSword.set(DataComponents.ENCHANTMENTS, List.of("minecraft:sharpness"));
		namedSword.set(DataComponents.CUSTOM_NAME, "Edge");
		assertEquals("enchanted", reason(profile, namedSword));
		assertEquals("empty", reason(profile, ItemStack.EMPTY));
	}

	@Test
	void reasonsFollowTheProfileSwitches() {
		RarityKeepConfig.DimensionProfile profile = RarityKeepConfig.DimensionProfile.createDefault();
		assertEquals("rarity_rare", reason(profile, stack("minecraft:nether_star")));
		assertEquals("no_match", reason(profile, stack("minecraft:totem_of_undying")));
		ItemStack book = stack("minecraft:enchanted_book");
		book.set(DataComponents.STORED_ENCHANTMENTS, List.of("minecraft:mending"));
		assertEquals("enchanted", reason(profile, book));

		profile.keepByRarity = false;
		profile.keepEnchanted = false;
		assertEquals("no_match", reason(profile, stack("minecraft:nether_star")));
		assertEquals("no_match", reason(profile, book));
	}
}
