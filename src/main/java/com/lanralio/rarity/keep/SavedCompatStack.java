/*
 * Saved stack tagged with a compat id and a slot key, with a codec that stores it under the field
 * names compat_id, slot_key and stack.
 */
package com.lanralio.rarity.keep;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.item.ItemStack;

public record SavedCompatStack(String compatId, String slotKey, ItemStack stack) {
	public static final Codec<SavedCompatStack> CODEC = RecordCodecBuilder.create(instance -> instance.group(
		Codec.STRING.fieldOf("compat_id").forGetter(SavedCompatStack::compatId),
		Codec.STRING.fieldOf("slot_key").forGetter(SavedCompatStack::slotKey),
		ItemStack.CODEC.fieldOf("stack").forGetter(SavedCompatStack::stack)
	).apply(instance, SavedCompatStack::new));

	public SavedCompatStack {
		// The stack is copied, so later changes to the caller's stack do not alter the saved one;
		// decoding goes through this copy as well.
		stack = stack.copy();
	}
}
