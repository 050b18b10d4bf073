/*
 * Saves and restores items in Trinkets slots. capture walks each of the player's Trinkets
 * inventories and passes it to KeepCapture. Each stack it reports is recorded under a key of the
 * form slotId@index. restore parses the key back and puts a copy into that slot only if the slot
 * exists, is valid and is empty; otherwise it returns a copy for the caller to place.
 */
package com.lanralio.rarity.keep.compat;

import com.lanralio.rarity.keep.KeepCapture;
import com.lanralio.rarity.keep.RarityKeepConfig;
import com.lanralio.rarity.keep.SavedCompatStack;

import eu.pb4.trinkets.api.TrinketAttachment;
import eu.pb4.trinkets.api.TrinketInventory;
import eu.pb4.trinkets.api.TrinketsApi;

import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class TrinketsCompat implements ExternalSlotCompat {
    private static final String COMPAT_ID = "trinkets";

    @Override
    public String id() {
        return COMPAT_ID;
    }

    @Override
    public void capture(ServerPlayer player, RarityKeepConfig.DimensionProfile profile,
            List<SavedCompatStack> capturedStacks) {
        TrinketAttachment attachment = TrinketsApi.getAttachment(player);

        for (Map.Entry<String, TrinketInventory> entry : attachment.getInventories().entrySet()) {
            String slotId = entry.getKey();
            KeepCapture.capture(player, profile, entry.getValue(),
                    slotId + "@",
                    (slot, stack) -> capturedStacks.add(new SavedCompatStack(
                            COMPAT_ID,
                            toSlotKey(slotId, slot),
                            stack
                    )));
        }
    }

    @Override
    public ItemStack restore(ServerPlayer player, SavedCompatStack savedStack) {
        SlotKey slotKey = parseSlotKey(savedStack.slotKey());
        if (slotKey == null) {
            return savedStack.stack().copy();
        }

        TrinketAttachment attachment = TrinketsApi.getAttachment(player);
        TrinketInventory inventory = attachment.getInventory(slotKey.slotId());
        // The range is checked before getItem, so an index like -1 from "ring@-1" never reaches
        // the inventory. An occupied slot is never overwritten.
        if (inventory == null
                || slotKey.index() < 0
                || slotKey.index() >= inventory.getContainerSize()
                || !inventory.isValidSlot(slotKey.index())
                || !inventory.getItem(slotKey.index()).isEmpty()) {
            return savedStack.stack().copy();
        }

        inventory.setItem(slotKey.index(), savedStack.stack().copy());
        inventory.setChanged();
        // EMPTY tells the caller nothing is left to place.
        return ItemStack.EMPTY;
    }

    private static String toSlotKey(String slotId, int index) {
        return slotId + "@" + index;
    }

    private static SlotKey parseSlotKey(String rawSlotKey) {
        // The last '@' splits id from index, so "hand/ring@1" gives hand/ring and 1. A '/' is the
        // fallback. A separator at 0, or none at all, means no slot id, and one at the end means
        // no index.
        int separator = rawSlotKey.lastIndexOf('@');
        if (separator < 1) {
            separator = rawSlotKey.lastIndexOf('/');
        }
        if (separator < 1 || separator == rawSlotKey.length() - 1) {
            return null;
        }

        try {
            return new SlotKey(
                    rawSlotKey.substring(0, separator),
                    Integer.parseInt(rawSlotKey.substring(separator + 1))
            );
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    private record SlotKey(String slotId, int index) {
    }
}
