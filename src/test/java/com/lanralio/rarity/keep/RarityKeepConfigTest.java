/*
 * Tests RarityKeepConfig on plain objects, with no game run. normalize repairs a config broken by
 * hand, migrate upgrades by configVersion, and getProfile picks the profile for a dimension key.
 * dimension builds a level key from an id string.
 */
package com.lanralio.rarity.keep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class RarityKeepConfigTest {
	private static ResourceKey<Level> dimension(String id) {
		return ResourceKey.create(Level.DIMENSION, Identifier.tryParse(id));
	}

	@Test
	void normalizeRepairsProfilesListsAndDimensionKeys() {
		RarityKeepConfig config = new RarityKeepConfig();
		config.nether = null;
		// normalize is expected to switch the disabled overworld profile back on and to replace
		// the null nether with an enabled profile.
		config.overworld.profileEnabled = false;
		// Rarity names are trimmed and upper-cased, and nulls are removed. Duplicates collapse,
		// keeping the first position, while an unknown name such as shiny is kept.
		config.overworld.keepRarities = new ArrayList<>(Arrays.asList(" rare", "RARE", "epic", null, "shiny"));
		// Id lists are trimmed, and empty and null entries are removed.
		config.overworld.keep = new ArrayList<>(Arrays.asList(" minecraft:dirt ", "", null));
		config.customDimensions = new LinkedHashMap<>();
		config.customDimensions.put("a:x", RarityKeepConfig.DimensionProfile.createDefault());
		// Dimension keys are trimmed and blank ones dropped. "a:x " trims to a key that is already
		// present, and the assertions expect its later profile (keepEnchanted false) to win while
		// a:x keeps its first position.
		config.customDimensions.put(" ", RarityKeepConfig.DimensionProfile.createDefault());
		config.customDimensions.put(" b:y ", RarityKeepConfig.DimensionProfile.createDefault());
		RarityKeepConfig.DimensionProfile later = new RarityKeepConfig.DimensionProfile();
		later.keepEnchanted = false;
		config.customDimensions.put("a:x ", later);

		config.normalize();

		assertTrue(config.nether.profileEnabled);
		assertTrue(config.overworld.profileEnabled);
		assertEquals(List.of("RARE", "EPIC", "SHINY"), config.overworld.keepRarities);
		assertEquals(List.of("minecraft:dirt"), config.overworld.keep);
		assertEquals(List.of("a:x", "b:y"), new ArrayList<>(config.customDimensions.keySet()));
		assertFalse(config.customDimensions.get("a:x").keepEnchanted);
	}

	@Test
	void migrateTurnsOnNewFeaturesForOldFilesOnly() {
		// Version 1 is older than the current version, so migrate turns perDimensionRules and
		// keepTrinkets on. Version 7 is above current and keeps its values, yet is still set to
		// the current version.
		RarityKeepConfig old = new RarityKeepConfig();
		old.configVersion = 1;
		old.keepTrinkets = false;
		old.migrate();
		assertTrue(old.perDimensionRules && old.keepTrinkets);
		assertEquals(RarityKeepConfig.CURRENT_VERSION, old.configVersion);

		RarityKeepConfig future = new RarityKeepConfig();
		future.configVersion = 7;
		future.keepTrinkets = false;
		future.migrate();
		assertFalse(future.perDimensionRules || future.keepTrinkets);
		assertEquals(RarityKeepConfig.CURRENT_VERSION, future.configVersion);
	}

	@Test
	void getProfilePicksByDimensionWhenPerDimensionRulesAreOn() {
		// With perDimensionRules off, every dimension, known or custom, shares the overworld
		// profile. With it on, nether and end get their own, and a custom key gives null until it
		// has an entry in customDimensions.
		RarityKeepConfig config = RarityKeepConfig.createDefault();
		assertSame(config.overworld, config.getProfile(Level.NETHER));
		assertSame(config.overworld, config.getProfile(dimension("a:x")));

		config.perDimensionRules = true;
		assertSame(config.nether, config.getProfile(Level.NETHER));
		assertSame(config.end, config.getProfile(Level.END));
		assertNull(config.getProfile(dimension("a:x")));
		config.customDimensions.put("a:x", RarityKeepConfig.DimensionProfile.createDefault());
		assertSame(config.customDimensions.get("a:x"), config.getProfile(dimension("a:x")));
		assertNull(config.getProfile(dimension("b:y")));
	}
}
