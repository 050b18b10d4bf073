/*
 * Keeps a per-player queue of item stacks that are kept through death under the active dimension
 * profile, saves it with the player's data, and gives the stacks back once the player is alive. At
 * death, inventory stacks are captured through KeepCapture and external-slot stacks through
 * ExternalSlotCompatManager into two lists held on the player. The lists are written under one
 * child entry on save and replace the in-memory queue on load. On each tick while either list has
 * entries and the player is alive, restoreSavedStacks drains them, and moveSavedStacksTo hands the
 * whole queue to another player object.
 */
package com.lanralio.rarity.keep.mixin;

import com.lanralio.rarity.keep.KeepCapture;
import com.lanralio.rarity.keep.KeepRules;
import com.lanralio.rarity.keep.PlayerKeepData;
import com.lanralio.rarity.keep.RarityKeepConfig;
import com.lanralio.rarity.keep.RarityKeepMod;
import com.lanralio.rarity.keep.SavedCompatStack;
import com.lanralio.rarity.keep.SavedInventoryStack;
import com.lanralio.rarity.keep.compat.ExternalSlotCompatManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerPlayer.class)
public abstract class ServerPlayerEntityMixin implements PlayerKeepData {
    @Unique
    private static final String rarityKeep$PERSISTED_DATA_KEY = "raritykeep";
    @Unique
    private static final String rarityKeep$INVENTORY_KEY = "saved_inventory";
    @Unique
    private static final String rarityKeep$COMPAT_KEY = "saved_compat";
    /**
     * External-slot stacks that fail to restore are re-queued on up to two later calls; on the
     * third consecutive failing call the leftovers go to the main inventory or are dropped.
     */
    @Unique
    private static final int rarityKeep$MAX_COMPAT_RESTORE_PASSES = 2;

    @Unique
    private final List<SavedInventoryStack> rarityKeep$savedInventory = new ArrayList<>();
    @Unique
    private final List<SavedCompatStack> rarityKeep$savedCompatStacks = new ArrayList<>();
    /**
     * Counts consecutive restore calls that re-queued external-slot stacks, and is reset whenever
     * new external-slot stacks arrive, so each new batch gets the full retry allowance.
     */
    @Unique
    private int rarityKeep$compatRestorePasses;

    /**
     * Runs just before dropAllDeathLoot, so capture sees the inventory before the death loot is
     * dropped.
     */
    @Inject(
            method = "die",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerPlayer;dropAllDeathLoot(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/damagesource/DamageSource;)V")
    )
    private void rarityKeep$captureSavedInventory(final DamageSource damageSource, final CallbackInfo ci) {
        final ServerPlayer player = (ServerPlayer) (Object) this;
        if (player.isSpectator() || KeepRules.isVanillaKeepInventoryEnabled(player)) {
            return;
        }

        final RarityKeepConfig.DimensionProfile profile = KeepRules.activeProfile(player);
        // A null profile means no keep rules apply to this player, so nothing is captured.
        if (profile == null) {
            return;
        }

        // The callback appends each kept stack with its slot index to the pending list; the
        // returned value is the number of stacks kept.
        final int inventoryStacks = KeepCapture.capture(
                player,
                profile,
                player.getInventory(),
                "slot ",
                (slotIndex, stack) -> rarityKeep$savedInventory.add(new SavedInventoryStack(slotIndex, stack))
        );
        // The external list may still hold unrestored entries from earlier deaths, so new captures
        // are counted as a size difference: 3 pending and 5 afterwards means 2 new.
        final int previousCompatStacks = rarityKeep$savedCompatStacks.size();
        ExternalSlotCompatManager.capture(player, profile, rarityKeep$savedCompatStacks);
        final int compatStacks = rarityKeep$savedCompatStacks.size() - previousCompatStacks;
        if (compatStacks > 0) {
            rarityKeep$compatRestorePasses = 0;
        }

        if (inventoryStacks > 0 || compatStacks > 0) {
            RarityKeepMod.debug(() -> "saved " + inventoryStacks + " inventory and " + compatStacks + " external-slot stacks for " + player.getScoreboardName());
        }
    }

    @Inject(method = "addAdditionalSaveData", at = @At("TAIL"))
    private void rarityKeep$savePendingStacks(final ValueOutput output, final CallbackInfo ci) {
        // When nothing is pending the child entry is discarded, so no stale queue stays in the
        // saved data.
        if (rarityKeep$savedInventory.isEmpty() && rarityKeep$savedCompatStacks.isEmpty()) {
            output.discard(rarityKeep$PERSISTED_DATA_KEY);
            return;
        }

        final ValueOutput data = output.child(rarityKeep$PERSISTED_DATA_KEY);
        // Each sub-list is written only when it has entries and is otherwise discarded.
        if (rarityKeep$savedInventory.isEmpty()) {
            data.discard(rarityKeep$INVENTORY_KEY);
        } else {
            final ValueOutput.TypedOutputList<SavedInventoryStack> inventory = data.list(rarityKeep$INVENTORY_KEY, SavedInventoryStack.CODEC);
            rarityKeep$savedInventory.forEach(inventory::add);
        }
        if (rarityKeep$savedCompatStacks.isEmpty()) {
            data.discard(rarityKeep$COMPAT_KEY);
        } else {
            final ValueOutput.TypedOutputList<SavedCompatStack> compatStacks = data.list(rarityKeep$COMPAT_KEY, SavedCompatStack.CODEC);
            rarityKeep$savedCompatStacks.forEach(compatStacks::add);
        }
    }

    @Inject(method = "readAdditionalSaveData", at = @At("TAIL"))
    private void rarityKeep$loadPendingStacks(final ValueInput input, final CallbackInfo ci) {
        // Loading replaces the in-memory queue rather than adding to it; a missing child or list
        // reads as empty, so data without this entry loads an empty queue.
        rarityKeep$savedInventory.clear();
        rarityKeep$savedCompatStacks.clear();
        rarityKeep$compatRestorePasses = 0;

        final ValueInput data = input.childOrEmpty(rarityKeep$PERSISTED_DATA_KEY);
        for (final SavedInventoryStack stack : data.listOrEmpty(rarityKeep$INVENTORY_KEY, SavedInventoryStack.CODEC)) {
            rarityKeep$savedInventory.add(stack);
        }
        for (final SavedCompatStack stack : data.listOrEmpty(rarityKeep$COMPAT_KEY, SavedCompatStack.CODEC)) {
            rarityKeep$savedCompatStacks.add(stack);
        }
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void rarityKeep$restoreAfterReconnect(final CallbackInfo ci) {
        if (rarityKeep$savedInventory.isEmpty() && rarityKeep$savedCompatStacks.isEmpty()) {
            return;
        }

        final ServerPlayer player = (ServerPlayer) (Object) this;
        // Nothing is restored while the player is dead, so the stacks stay queued until the player
        // is alive.
        if (!player.isAlive()) {
            return;
        }

        rarityKeep$restoreSavedStacks(player);
    }

    @Override
    public void rarityKeep$appendSavedStacks(final List<SavedInventoryStack> inventoryStacks, final List<SavedCompatStack> compatStacks) {
        rarityKeep$savedInventory.addAll(inventoryStacks);
        rarityKeep$savedCompatStacks.addAll(compatStacks);
        // Adding to the queue never replaces existing entries; new external-slot stacks reset the
        // retry counter.
        if (!compatStacks.isEmpty()) {
            rarityKeep$compatRestorePasses = 0;
        }
    }

    @Override
    public void rarityKeep$moveSavedStacksTo(final PlayerKeepData target) {
        // Without this guard the lists would be appended to themselves and then cleared, which
        // would empty the queue.
        if (target == this) {
            return;
        }

        target.rarityKeep$appendSavedStacks(rarityKeep$savedInventory, rarityKeep$savedCompatStacks);
        rarityKeep$savedInventory.clear();
        rarityKeep$savedCompatStacks.clear();
        rarityKeep$compatRestorePasses = 0;
    }

    @Override
    public void rarityKeep$restoreSavedStacks(final ServerPlayer player) {
        final Inventory inventory = player.getInventory();
        int restoredInventory = 0;
        int restoredCompat = 0;

        // Inventory entries are restored in order, and the loop stops at the first one that cannot
        // be fully placed, so later entries wait for a later tick.
        while (!rarityKeep$savedInventory.isEmpty()) {
            final SavedInventoryStack entry = rarityKeep$savedInventory.getFirst();
            // The copy keeps the queued entry from being changed once it sits in the inventory.
            final ItemStack remaining = entry.stack().copy();
            ItemStack leftover = ItemStack.EMPTY;
            // An empty saved stack restores nothing but is still removed and counted.
            if (!remaining.isEmpty()) {
                final int slotIndex = entry.slot();
                // The stack goes back to its original slot only if that index is in range and the
                // slot is empty; otherwise it is merged, placed or dropped.
                if (rarityKeep$isValidEmptySlot(inventory, slotIndex)) {
                    inventory.setItem(slotIndex, remaining);
                } else {
                    leftover = rarityKeep$placeInMainInventoryOrDrop(player, inventory, remaining);
                }
            }

            if (leftover.isEmpty()) {
                rarityKeep$savedInventory.removeFirst();
                restoredInventory++;
                continue;
            }

            // Keep failed stacks stable and retry them on later ticks without dropping repeatedly.
            rarityKeep$savedInventory.set(0, new SavedInventoryStack(entry.slot(), leftover));
            // Stopping here keeps the queue order, with the partly placed entry still first.
            break;
        }

        if (!rarityKeep$savedCompatStacks.isEmpty()) {
            final List<SavedCompatStack> deferred = new ArrayList<>();
            // The attempt count is fixed at the starting size and failures are collected in a
            // separate list, so each entry is tried exactly once per call.
            final int attempts = rarityKeep$savedCompatStacks.size();
            for (int i = 0; i < attempts; i++) {
                final SavedCompatStack entry = rarityKeep$savedCompatStacks.removeFirst();
                final ItemStack leftover = ExternalSlotCompatManager.restore(player, entry);
                if (leftover.isEmpty()) {
                    restoredCompat++;
                } else {
                    // The re-queued entry keeps its compat id and slot key but holds only the part
                    // that was not restored.
                    deferred.add(new SavedCompatStack(entry.compatId(), entry.slotKey(), leftover));
                }
            }

            if (deferred.isEmpty()) {
                rarityKeep$compatRestorePasses = 0;
            } else if (rarityKeep$compatRestorePasses < rarityKeep$MAX_COMPAT_RESTORE_PASSES) {
                rarityKeep$savedCompatStacks.addAll(deferred);
                rarityKeep$compatRestorePasses++;
            } else {
                rarityKeep$compatRestorePasses = 0;
                for (final SavedCompatStack entry : deferred) {
                    // In the fallback, each leftover is merged or placed in the main inventory or
                    // dropped, and anything that still fails stays queued.
                    final ItemStack leftover = rarityKeep$placeInMainInventoryOrDrop(player, inventory, entry.stack());
                    if (leftover.isEmpty()) {
                        restoredCompat++;
                    } else {
                        rarityKeep$savedCompatStacks.add(new SavedCompatStack(entry.compatId(), entry.slotKey(), leftover));
                    }
                }
            }
        }

        // The inventory is marked changed only when at least one stack came back.
        if (restoredInventory > 0 || restoredCompat > 0) {
            inventory.setChanged();
        }
        // The lambdas passed to debug need effectively final copies of the counters.
        final int restoredInventoryCount = restoredInventory;
        final int restoredCompatCount = restoredCompat;
        if (restoredInventoryCount > 0) {
            RarityKeepMod.debug(() -> "restored " + restoredInventoryCount + " stacks for " + player.getScoreboardName());
        }
        if (restoredCompatCount > 0) {
            RarityKeepMod.debug(() -> "restored " + restoredCompatCount + " external-slot stacks for " + player.getScoreboardName());
        }
    }

    @Unique
    private static boolean rarityKeep$isValidEmptySlot(final Inventory inventory, final int slot) {
        // Out-of-range indices, including negative ones, are rejected before getItem is called.
        return slot >= 0 && slot < inventory.getContainerSize() && inventory.getItem(slot).isEmpty();
    }

    @Unique
    private static ItemStack rarityKeep$placeInMainInventoryOrDrop(final ServerPlayer player, final Inventory inventory, final ItemStack stack) {
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }

        final ItemStack remaining = stack.copy();
        // Only slots 0 up to the non-equipment size are searched, so equipment slots are never
        // filled here.
        final int mainInventorySize = inventory.getNonEquipmentItems().size();

        // Merge into matching stacks first, then fill empty slots, then drop what is left.
        for (int slot = 0; slot < mainInventorySize && !remaining.isEmpty(); slot++) {
            final ItemStack current = inventory.getItem(slot);
            if (current.isEmpty() || !current.isStackable() || !ItemStack.isSameItemSameComponents(current, remaining)) {
                continue;
            }

            if (!inventory.canPlaceItem(slot, remaining)) {
                continue;
            }

            // Example: a limit of 64 with 60 held gives room 4, so 4 of a remaining 10 are merged
            // and 6 carry on to the empty-slot pass.
            final int room = inventory.getMaxStackSize(current) - current.getCount();
            if (room <= 0) {
                continue;
            }

            final int moved = Math.min(room, remaining.getCount());
            current.grow(moved);
            remaining.shrink(moved);
        }

        for (int slot = 0; slot < mainInventorySize && !remaining.isEmpty(); slot++) {
            if (!inventory.getItem(slot).isEmpty()) {
                continue;
            }

            if (!inventory.canPlaceItem(slot, remaining)) {
                continue;
            }

            // The split is capped at the item's stack limit, so a count above that limit is spread
            // over several empty slots.
            final int maxAllowed = Math.min(inventory.getMaxStackSize(remaining), remaining.getCount());
            inventory.setItem(slot, remaining.split(maxAllowed));
        }

        if (remaining.isEmpty()) {
            return ItemStack.EMPTY;
        }

        // The copy is dropped, and a non-null result counts the remainder as handled.
        if (player.drop(remaining.copy(), false, false) != null) {
            return ItemStack.EMPTY;
        }

        // The remainder is returned so the caller keeps it queued for a later tick instead of
        // losing it.
        RarityKeepMod.LOGGER.error("Could not restore or drop {} for {}; keeping it queued for a later retry", KeepRules.describeStack(remaining), player.getScoreboardName());
        return remaining;
    }
}
