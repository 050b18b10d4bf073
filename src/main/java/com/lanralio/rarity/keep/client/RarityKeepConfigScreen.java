/*
 * Builds the Cloth Config screen for this mod's settings. create copies the current config, lets
 * each entry's save consumer write into that copy, and passes the copy to
 * RarityKeepConfigManager.save when the user saves. A general category holds the global switches,
 * and a rules category edits a dimension profile's toggles and keep/drop lists; with per-dimension
 * rules on, overworld, nether and end each get their own category. The layout follows the config
 * as it was when the screen opened, so flipping the per-dimension switch only reshapes the screen
 * once it is reopened.
 */
package com.lanralio.rarity.keep.client;

import com.lanralio.rarity.keep.RarityKeepConfig;
import com.lanralio.rarity.keep.RarityKeepConfigManager;
import com.lanralio.rarity.keep.compat.ExternalSlotCompatManager;

import java.util.Locale;
import java.util.Optional;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Rarity;

public final class RarityKeepConfigScreen {
    private RarityKeepConfigScreen() {
    }

    public static Screen create(Screen parent) {
        // Every save consumer below writes into this object, and the saving runnable passes this
        // same object to save.
        RarityKeepConfig editingConfig = RarityKeepConfigManager.getConfig().copy();

        ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(tr("raritykeep.config.title"))
                .setDoesConfirmSave(false)
                .setSavingRunnable(() -> RarityKeepConfigManager.save(editingConfig));

        ConfigEntryBuilder entryBuilder = builder.entryBuilder();
        ConfigCategory generalCategory = builder.getOrCreateCategory(tr("raritykeep.config.category.general"));
        builder.setFallbackCategory(generalCategory);

        addGeneralCategory(entryBuilder, generalCategory, editingConfig);

        // Read once here: it picks the rules category's title and scope text and whether nether
        // and end categories exist. When false, only the overworld profile is edited, under a
        // generic rules title.
        boolean perDimension = editingConfig.perDimensionRules;
        ConfigCategory rulesCategory = builder.getOrCreateCategory(
                perDimension ? tr("raritykeep.config.category.overworld") : tr("raritykeep.config.category.rules")
        );
        rulesCategory.addEntry(entryBuilder.startTextDescription(
                perDimension ? tr("raritykeep.config.scope.overworld") : tr("raritykeep.config.scope.all")
        ).build());
        // The per-dimension flag doubles as showProfileToggle, so the single shared rules category
        // has no profile-enabled switch.
        addProfileEntries(entryBuilder, rulesCategory, editingConfig.overworld, perDimension);

        if (perDimension) {
            addProfileEntries(entryBuilder, builder.getOrCreateCategory(tr("raritykeep.config.category.nether")), editingConfig.nether, true);
            addProfileEntries(entryBuilder, builder.getOrCreateCategory(tr("raritykeep.config.category.end")), editingConfig.end, true);
        }

        return builder.build();
    }

    /**
     * Entries appear in the order they are added: enabled, per-dimension, the Trinkets block,
     * debug logs, then custom-dimension info. Each default given here is what the entry's reset
     * restores.
     */
    private static void addGeneralCategory(ConfigEntryBuilder entryBuilder, ConfigCategory category, RarityKeepConfig config) {
        category.addEntry(entryBuilder.startBooleanToggle(tr("raritykeep.config.enabled"), config.enabled)
                .setDefaultValue(true)
                .setSaveConsumer(value -> config.enabled = value)
                .setTooltip(tr("raritykeep.config.enabled.tooltip"))
                .build());

        category.addEntry(entryBuilder.startBooleanToggle(tr("raritykeep.config.per_dimension"), config.perDimensionRules)
                .setDefaultValue(false)
                .setSaveConsumer(value -> config.perDimensionRules = value)
                .setTooltip(tr("raritykeep.config.per_dimension.tooltip"))
                .build());

        addTrinketsEntries(entryBuilder, category, config);

        category.addEntry(entryBuilder.startBooleanToggle(tr("raritykeep.config.debug_logs"), config.debugLogs)
                .setDefaultValue(false)
                .setSaveConsumer(value -> config.debugLogs = value)
                .setTooltip(tr("raritykeep.config.debug_logs.tooltip"))
                .build());

        addCustomDimensionInfo(entryBuilder, category, config);
    }

    /**
     * The keep-trinkets toggle appears only when ExternalSlotCompatManager registered a Trinkets
     * handler; otherwise a notice is shown, and keepTrinkets keeps its current value because no
     * entry saves to it.
     */
    private static void addTrinketsEntries(ConfigEntryBuilder entryBuilder, ConfigCategory category, RarityKeepConfig config) {
        if (!ExternalSlotCompatManager.isTrinketsAvailable()) {
            category.addEntry(entryBuilder.startTextDescription(tr("raritykeep.config.trinkets.missing")).build());
            return;
        }

        category.addEntry(entryBuilder.startTextDescription(tr("raritykeep.config.trinkets.detected")).build());
        category.addEntry(entryBuilder.startBooleanToggle(tr("raritykeep.config.keep_trinkets"), config.keepTrinkets)
                .setDefaultValue(true)
                .setSaveConsumer(value -> config.keepTrinkets = value)
                .setTooltip(tr("raritykeep.config.keep_trinkets.tooltip"))
                .build());
    }

    /**
     * Custom dimensions are listed read-only and only when per-dimension rules are on; keys a:x
     * and b:y show as "a:x, b:y". The hint shows only the last path element of getConfigPath.
     */
    private static void addCustomDimensionInfo(ConfigEntryBuilder entryBuilder, ConfigCategory category, RarityKeepConfig config) {
        if (!config.perDimensionRules) {
            return;
        }

        Component configured = config.customDimensions.isEmpty()
                ? tr("raritykeep.config.custom_dimensions.none")
                : Component.literal(String.join(", ", config.customDimensions.keySet()));
        category.addEntry(entryBuilder.startTextDescription(Component.translatable("raritykeep.config.custom_dimensions", configured)).build());
        category.addEntry(entryBuilder.startTextDescription(Component.translatable(
                "raritykeep.config.custom_dimensions.hint",
                Component.literal(RarityKeepConfigManager.getConfigPath().getFileName().toString())
        )).build());
    }

    private static void addProfileEntries(
            ConfigEntryBuilder entryBuilder,
            ConfigCategory category,
            RarityKeepConfig.DimensionProfile profile,
            boolean showProfileToggle
    ) {
        // A fresh default profile supplies each entry's reset value, so resetting restores
        // createDefault's values rather than the ones loaded from disk.
        RarityKeepConfig.DimensionProfile defaults = RarityKeepConfig.DimensionProfile.createDefault();

        if (showProfileToggle) {
            category.addEntry(entryBuilder.startBooleanToggle(tr("raritykeep.config.profile_enabled"), profile.profileEnabled)
                    .setDefaultValue(defaults.profileEnabled)
                    .setSaveConsumer(value -> profile.profileEnabled = value)
                    .setTooltip(tr("raritykeep.config.profile_enabled.tooltip"))
                    .build());
        }

        category.addEntry(entryBuilder.startBooleanToggle(tr("raritykeep.config.keep_by_rarity"), profile.keepByRarity)
                .setDefaultValue(defaults.keepByRarity)
                .setSaveConsumer(value -> profile.keepByRarity = value)
                .setTooltip(tr("raritykeep.config.keep_by_rarity.tooltip"))
                .build());

        // One toggle per Rarity constant; each lambda captures its own rarity and writes through
        // setKeepsRarity.
        for (Rarity rarity : Rarity.values()) {
            category.addEntry(entryBuilder.startBooleanToggle(rarityLabel(rarity), profile.keepsRarity(rarity))
                    .setDefaultValue(defaults.keepsRarity(rarity))
                    .setSaveConsumer(value -> profile.setKeepsRarity(rarity, value))
                    .setTooltip(tr("raritykeep.config.keep_rarity.tooltip"))
                    .build());
        }

        category.addEntry(entryBuilder.startBooleanToggle(tr("raritykeep.config.keep_enchanted"), profile.keepEnchanted)
                .setDefaultValue(defaults.keepEnchanted)
                .setSaveConsumer(value -> profile.keepEnchanted = value)
                .setTooltip(tr("raritykeep.config.keep_enchanted.tooltip"))
                .build());

        category.addEntry(entryBuilder.startBooleanToggle(tr("raritykeep.config.keep_customized"), profile.keepCustomized)
                .setDefaultValue(defaults.keepCustomized)
                .setSaveConsumer(value -> profile.keepCustomized = value)
                .setTooltip(tr("raritykeep.config.keep_customized.tooltip"))
                .build());

        // validateKeepDropEntry checks each cell, and the save consumer assigns the edited list to
        // profile.keep.
        category.addEntry(entryBuilder.startStrList(tr("raritykeep.config.keep_list"), profile.keep)
                .setDefaultValue(defaults.keep)
                .setSaveConsumer(value -> profile.keep = value)
                .setCellErrorSupplier(RarityKeepConfigScreen::validateKeepDropEntry)
                .setTooltip(tr("raritykeep.config.keep_list.tooltip"))
                .build());

        category.addEntry(entryBuilder.startStrList(tr("raritykeep.config.drop_list"), profile.drop)
                .setDefaultValue(defaults.drop)
                .setSaveConsumer(value -> profile.drop = value)
                .setCellErrorSupplier(RarityKeepConfigScreen::validateKeepDropEntry)
                .setTooltip(tr("raritykeep.config.drop_list.tooltip"))
                .build());
    }

    private static Component rarityLabel(Rarity rarity) {
        // EPIC becomes raritykeep.config.rarity.epic; Locale.ROOT keeps the lowercasing
        // independent of the user's locale.
        return tr("raritykeep.config.rarity." + rarity.name().toLowerCase(Locale.ROOT));
    }

    /**
     * Returns empty when the cell is accepted and an error message otherwise. Blank or
     * whitespace-only cells pass. A single leading # marks a tag and is removed before parsing, so
     * "#minecraft:logs" is checked as minecraft:logs.
     */
    private static Optional<Component> validateKeepDropEntry(String value) {
        String trimmed = value.trim();
        if (trimmed.isEmpty()) {
            return Optional.empty();
        }

        String identifierValue = trimmed.startsWith("#") ? trimmed.substring(1) : trimmed;
        return Identifier.tryParse(identifierValue) != null
                ? Optional.empty()
                : Optional.of(tr("raritykeep.config.error.invalid_id_or_tag"));
    }

    private static Component tr(String key) {
        return Component.translatable(key);
    }
}
