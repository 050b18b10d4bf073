// Stand-in for Minecraft's BuiltInRegistries: the item table of the stand-in game (not vanilla's).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public final class BuiltInRegistries {
	public static final Registry<Item> ITEM = new Registry<>("item");

	static {
		// Only these nine items exist here, unlike Minecraft's full item list; other ids look up
		// as null.
		ITEM.register("minecraft:dirt", new Item(Rarity.COMMON, 64));
		ITEM.register("minecraft:oak_log", new Item(Rarity.COMMON, 64, "minecraft:logs"));
		ITEM.register("minecraft:diamond_sword", new Item(Rarity.COMMON, 1, "minecraft:swords"));
		ITEM.register("minecraft:ender_pearl", new Item(Rarity.COMMON, 16));
		ITEM.register("minecraft:enchanted_book", new Item(Rarity.UNCOMMON, 1));
		ITEM.register("minecraft:totem_of_undying", new Item(Rarity.UNCOMMON, 1));
		ITEM.register("minecraft:nether_star", new Item(Rarity.RARE, 64));
		ITEM.register("minecraft:elytra", new Item(Rarity.EPIC, 1));
		ITEM.register("minecraft:dragon_egg", new Item(Rarity.EPIC, 64));
	}

	private BuiltInRegistries() {
	}
}
