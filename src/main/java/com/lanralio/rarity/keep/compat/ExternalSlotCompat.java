/*
 * Contract for a handler that saves items from another mod's equipment slots and puts them back
 * later: capture appends entries to the caller's list, and restore returns what it could not
 * place.
 */
package com.lanralio.rarity.keep.compat;

import com.lanralio.rarity.keep.RarityKeepConfig;
import com.lanralio.rarity.keep.SavedCompatStack;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public interface ExternalSlotCompat {
    String id();

    void capture(ServerPlayer player, RarityKeepConfig.DimensionProfile profile, List<SavedCompatStack> capturedStacks);

    ItemStack restore(ServerPlayer player, SavedCompatStack savedStack);
}
