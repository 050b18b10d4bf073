/*
 * Holds the stacks a player saved at death so they can be appended, handed to another player's
 * data and then restored into a player.
 */
package com.lanralio.rarity.keep;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public interface PlayerKeepData {
	void rarityKeep$appendSavedStacks(List<SavedInventoryStack> inventoryStacks, List<SavedCompatStack> compatStacks);

	void rarityKeep$moveSavedStacksTo(PlayerKeepData target);

	void rarityKeep$restoreSavedStacks(ServerPlayer player);
}
