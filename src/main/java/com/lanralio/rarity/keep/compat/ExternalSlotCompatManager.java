/*
 * Discovers external-slot handlers once, when the class loads, and routes capture and restore
 * calls to them. Handlers are keyed by id, and that id also tags each saved stack so restore can
 * find the handler that captured it. A handler that throws is added to a disabled set; from then
 * on capture skips it and restore returns a copy of the saved stack for the caller to place.
 */
package com.lanralio.rarity.keep.compat;

import com.lanralio.rarity.keep.RarityKeepConfig;
import com.lanralio.rarity.keep.RarityKeepConfigManager;
import com.lanralio.rarity.keep.RarityKeepMod;
import com.lanralio.rarity.keep.SavedCompatStack;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class ExternalSlotCompatManager {
    public static final String TRINKETS_ID = "trinkets";

    private static final Map<String, ExternalSlotCompat> HANDLERS = initializeHandlers();
    /**
     * Nothing in this class removes an id, so a failed handler stays off for as long as the class
     * is loaded.
     */
    private static final Set<String> DISABLED_HANDLERS = new HashSet<>();

    private ExternalSlotCompatManager() {
    }

    public static void initialize() {
        // Calling this loads the class, which runs the one-time handler discovery.
    }

    public static boolean isTrinketsAvailable() {
        return HANDLERS.containsKey(TRINKETS_ID);
    }

    public static void capture(ServerPlayer player, RarityKeepConfig.DimensionProfile profile,
            List<SavedCompatStack> capturedStacks) {
        // The keepTrinkets setting gates every handler, not just Trinkets, and is read from
        // getConfig on each call.
        if (HANDLERS.isEmpty() || !RarityKeepConfigManager.getConfig().keepTrinkets) {
            return;
        }

        for (ExternalSlotCompat handler : HANDLERS.values()) {
            if (DISABLED_HANDLERS.contains(handler.id())) {
                continue;
            }

            try {
                handler.capture(player, profile, capturedStacks);
            } catch (RuntimeException | LinkageError exception) {
                DISABLED_HANDLERS.add(handler.id());
                RarityKeepMod.LOGGER.error(
                        "External-slot handler {} failed while capturing items for {}; disabling it for this session",
                        handler.id(),
                        player.getScoreboardName(),
                        exception
                );
            }
        }
    }

    public static ItemStack restore(ServerPlayer player, SavedCompatStack savedStack) {
        ExternalSlotCompat handler = HANDLERS.get(savedStack.compatId());
        // A missing or disabled handler yields a copy of the saved stack, which the caller must
        // place itself.
        if (handler == null || DISABLED_HANDLERS.contains(handler.id())) {
            return savedStack.stack().copy();
        }

        try {
            return handler.restore(player, savedStack);
        } catch (RuntimeException | LinkageError exception) {
            DISABLED_HANDLERS.add(handler.id());
            RarityKeepMod.LOGGER.error(
                    "External-slot handler {} failed while restoring {} for {}; disabling it and falling back to the main inventory",
                    handler.id(),
                    savedStack.slotKey(),
                    player.getScoreboardName(),
                    exception
            );
            return savedStack.stack().copy();
        }
    }

    private static Map<String, ExternalSlotCompat> initializeHandlers() {
        Map<String, ExternalSlotCompat> handlers = new HashMap<>();

        // TrinketsCompat is created only when the mod is loaded. If creating it fails, it is left
        // out of the map and isTrinketsAvailable reports false.
        if (FabricLoader.getInstance().isModLoaded(TRINKETS_ID)) {
            try {
                ExternalSlotCompat compat = new TrinketsCompat();
                handlers.put(compat.id(), compat);
                RarityKeepMod.LOGGER.info("Enabled external slot compatibility for {}", TRINKETS_ID);
            } catch (RuntimeException | LinkageError exception) {
                RarityKeepMod.LOGGER.warn("Detected {} but failed to initialize compatibility", TRINKETS_ID, exception);
            }
        }

        return handlers;
    }
}
