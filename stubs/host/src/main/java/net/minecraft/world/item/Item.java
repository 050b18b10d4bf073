// Stand-in for Minecraft's Item: a rarity, a stack size and the item tags it is in.
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.tags.TagKey;

public class Item {
	final Rarity rarity;
	final int maxStackSize;
	private final Set<String> tags;

	public Item(Rarity rarity, int maxStackSize, String... tags) {
		this.rarity = rarity;
		this.maxStackSize = maxStackSize;
		this.tags = Set.of(tags);
	}

	boolean is(TagKey<Item> tag) {
		return this.tags.contains(tag.location().toString());
	}
}
