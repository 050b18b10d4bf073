/*
 * Mod entry point: loads the config, initializes slot compatibility, and after a death respawn
 * moves saved stacks from the old player object to the new one and restores them.
 */
package com.lanralio.rarity.keep;

import com.lanralio.rarity.keep.compat.ExternalSlotCompatManager;

import java.util.function.Supplier;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RarityKeepMod implements ModInitializer {
	public static final String MOD_ID = "raritykeep";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		RarityKeepConfigManager.load();

		ExternalSlotCompatManager.initialize();

		ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
			// alive is true for respawns that were not a death, so there is nothing to transfer.
			if (alive) {
				return;
			}

			PlayerKeepData oldData = (PlayerKeepData)oldPlayer;
			PlayerKeepData newData = (PlayerKeepData)newPlayer;
			// The move must come before the restore, because the new player holds no saved stacks
			// until the move.
			oldData.rarityKeep$moveSavedStacksTo(newData);
			newData.rarityKeep$restoreSavedStacks(newPlayer);
		});

		LOGGER.info("Initialized {}", MOD_ID);
	}

	public static boolean isDebug() {
		return RarityKeepConfigManager.getConfig().debugLogs;
	}

	/**
	 * The supplier is only called when debug is on, so the message is not built otherwise.
	 */
	public static void debug(Supplier<String> messageSupplier) {
		if (isDebug()) {
			LOGGER.info("[debug] {}", messageSupplier.get());
		}
	}
}
