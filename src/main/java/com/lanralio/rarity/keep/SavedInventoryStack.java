/*
 * Saved stack tagged with its inventory slot index, with a codec that stores it under the field
 * names slot and stack.
 */
package com.lanralio.rarity.keep;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.item.ItemStack;

public record SavedInventoryStack(int slot, ItemStack stack) {
	public static final Codec<SavedInventoryStack> CODEC = RecordCodecBuilder.create(instance -> instance.group(
		Codec.INT.fieldOf("slot").forGetter(SavedInventoryStack::slot),
		ItemStack.CODEC.fieldOf("stack").forGetter(SavedInventoryStack::stack)
	).apply(instance, SavedInventoryStack::new));

	public SavedInventoryStack {
		// The stack is copied, so later changes to the caller's stack do not alter the saved one.
		stack = stack.copy();
	}
}
