/*
 * Runs end-to-end scenarios through the console: start-up, death and respawn under the default
 * rarity rules, keep and drop lists, game rules and game modes, per-dimension profiles, relogging
 * with held stacks, config migration and debug logs. Each test gets a fresh temp game directory
 * and may seed raritykeep.json with Console.config before the run. It then sends one sequence of
 * commands in a single run. The captured output is sliced at markers such as "Player dead" and
 * "Player respawned", so each assertion sees the state of just one life.
 */
package com.lanralio.rarity.keep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the build issue, through the launcher and the console.
 */
class ConsoleJobsTest {
	/**
	 * Expected inventory line for the sharpness sword given into slot 5. Both the death test and
	 * the relog test use it, so both check the same slot, count and components.
	 */
	private static final String SWORD = "slot 5: minecraft:diamond_sword x1 {minecraft:enchantments=[minecraft:sharpness]}";

	@TempDir
	Path dir;

	@Test
	void startWritesDefaultsAndInitializes() throws Exception {
		// With no commands the run only starts and stops, so the log line and the default file
		// come from start-up alone.
		Console console = Console.run(this.dir);
		assertTrue(console.log().contains("Initialized raritykeep"), console.log());
		assertTrue(Files.readString(this.dir.resolve("config/raritykeep.json")).contains("\"configVersion\": 2"));
	}

	@Test
	void keptStacksLeaveAtDeathAndComeBackInTheirSlots() throws Exception {
		String out = Console.run(this.dir, "give minecraft:diamond_sword slot=5 enchant=sharpness", "give minecraft:dragon_egg",
			"give minecraft:nether_star 3", "give minecraft:dirt", "kill", "inventory", "respawn", "inventory").out();
		// Between death and respawn the listing must show no slot at all: kept stacks are held
		// aside rather than left in the inventory, and the dirt is on the ground.
		String dead = out.substring(out.indexOf("Player dead"), out.indexOf("Player respawned"));
		assertFalse(dead.contains("slot "), dead);
		assertTrue(dead.contains("ground: minecraft:dirt x1"), dead);
		String alive = out.substring(out.indexOf("Player respawned"));
		// Kept stacks return to the slots they had: the sword to 5, the egg to 0 and the stars to
		// 1. Slot 2, where the dirt was, stays empty.
		assertTrue(alive.contains(SWORD) && alive.contains("slot 0: minecraft:dragon_egg x1") && alive.contains("slot 1: minecraft:nether_star x3"), alive);
		assertFalse(alive.contains("slot 2"), alive);
	}

	@Test
	void listsTagsCurseAndCustomizedFollowTheRules() throws Exception {
		// The overworld profile keeps customized stacks but not enchanted ones. The ender pearl is
		// in both lists, and the test expects the drop list to win.
		Console.config(this.dir, """
			{"configVersion": 2, "overworld": {"keepCustomized": true, "keepEnchanted": false,
			 "keep": ["minecraft:diamond_sword", "minecraft:ender_pearl", "#minecraft:logs"], "drop": ["minecraft:ender_pearl"]}}""");
		// Expected outcome: the sword with curse of vanishing is gone, neither kept nor on the
		// ground. The log is kept through the #minecraft:logs tag and the named dirt as
		// customized. The damaged totem drops, so damage alone does not count as customized here.
		String out = Console.run(this.dir, "give minecraft:diamond_sword enchant=vanishing_curse", "give minecraft:ender_pearl",
			"give minecraft:oak_log", "give minecraft:dirt name=Lucky", "give minecraft:totem_of_undying damage=3", "kill", "respawn", "inventory").out();
		String after = out.substring(out.indexOf("Player respawned"));
		assertTrue(after.contains("slot 2: minecraft:oak_log") && after.contains("slot 3: minecraft:dirt x1 {minecraft:custom_name=Lucky}"), after);
		assertTrue(after.contains("ground: minecraft:ender_pearl") && after.contains("ground: minecraft:totem_of_undying"), after);
		assertFalse(after.contains("diamond_sword"), after);
	}

	@Test
	void keepInventoryAndSpectatorLeaveEverythingToTheGame() throws Exception {
		// With keepInventory true everything stays, even the dirt in slot 1. Once the rule is off,
		// a spectator death keeps nothing, so even the elytra drops.
		String out = Console.run(this.dir, "gamerule keepInventory true", "give minecraft:elytra", "give minecraft:dirt", "kill",
			"respawn", "inventory", "gamerule keepInventory false", "gamemode spectator", "kill", "respawn", "inventory").out();
		// The first life is cut off at the output of the next gamerule command; the spectator life
		// starts at the last respawn.
		String kept = out.substring(out.indexOf("Player respawned"), out.indexOf("keepInventory = false"));
		assertTrue(kept.contains("slot 0: minecraft:elytra") && kept.contains("slot 1: minecraft:dirt"), kept);
		String spectator = out.substring(out.lastIndexOf("Player respawned"));
		assertTrue(spectator.contains("ground: minecraft:elytra") && !spectator.contains("slot 0"), spectator);
	}

	@Test
	void eachDimensionHasItsProfile() throws Exception {
		// Per-dimension rules are on. The nether also keeps dirt by list, the end profile is
		// disabled, and mymod:caves keeps logs by list but nothing by rarity. other:place has no
		// profile at all.
		Console.config(this.dir, """
			{"configVersion": 2, "perDimensionRules": true, "nether": {"keep": ["minecraft:dirt"]}, "end": {"profileEnabled": false},
			 "customDimensions": {"mymod:caves": {"keepByRarity": false, "keep": ["minecraft:oak_log"]}}}""");
		String out = Console.run(this.dir, "dimension minecraft:the_nether", "give minecraft:dirt", "kill", "respawn", "inventory",
			"dimension minecraft:the_end", "give minecraft:elytra slot=1", "kill", "respawn", "inventory",
			"dimension mymod:caves", "give minecraft:oak_log slot=2", "give minecraft:elytra slot=3", "kill", "respawn", "inventory",
			"dimension other:place", "give minecraft:elytra slot=4", "kill", "respawn", "inventory").out();
		// Splitting on the respawn marker gives one piece per life. lives[1] is the nether life,
		// [2] the end, [3] the custom dimension and [4] the unknown one.
		String[] lives = out.split("Player respawned");
		assertTrue(lives[1].contains("slot 0: minecraft:dirt"), lives[1]);
		// A disabled profile keeps nothing, not even the elytra that the rarity rule would keep.
		assertFalse(lives[2].contains("slot 1"), lives[2]);
		assertTrue(lives[3].contains("slot 2: minecraft:oak_log") && !lives[3].contains("slot 3"), lives[3]);
		// A dimension with no profile keeps nothing, in line with getProfile returning null for a
		// custom key without an entry.
		assertFalse(lives[4].contains("slot 4"), lives[4]);
	}

	@Test
	void pendingStacksSurviveARelog() throws Exception {
		// The first relog happens before anything is held. The second comes after the death and
		// before the respawn, so the held sword must go through the player's save data and still
		// come back.
		String out = Console.run(this.dir, "relog", "give minecraft:diamond_sword slot=5 enchant=sharpness", "kill", "relog", "respawn", "inventory").out();
		// saves[0] and saves[1] are the dumps of the two relogs, in order.
		String[] saves = out.lines().filter(line -> line.startsWith("Saved: ")).toArray(String[]::new);
		assertFalse(saves[0].contains("raritykeep"), saves[0]);
		assertTrue(saves[1].contains("raritykeep={saved_inventory=[{slot=5, stack={id=minecraft:diamond_sword"), saves[1]);
		assertTrue(out.substring(out.indexOf("Player respawned")).contains(SWORD), out);
	}

	@Test
	void configFileIsMigratedOrSetAside() throws Exception {
		// An empty file is replaced by defaults, whose perDimensionRules is false.
		Console.config(this.dir, "");
		Console.run(this.dir);
		assertTrue(Files.readString(this.dir.resolve("config/raritykeep.json")).contains("\"perDimensionRules\": false"));

		// A file without configVersion is treated as old. Migration raises it to version 2 and
		// turns perDimensionRules and keepTrinkets on, overriding the false that was written.
		Console.config(this.dir, "{\"keepTrinkets\": false}");
		Console.run(this.dir);
		String migrated = Files.readString(this.dir.resolve("config/raritykeep.json"));
		assertTrue(migrated.contains("\"configVersion\": 2") && migrated.contains("\"perDimensionRules\": true") && migrated.contains("\"keepTrinkets\": true"), migrated);

		// Unparseable JSON is moved aside to exactly one raritykeep.invalid-<digits>.json, and a
		// fresh default file takes its place.
		Console.config(this.dir, "{\"enabled\": tru");
		Console.run(this.dir);
		try (Stream<Path> files = Files.list(this.dir.resolve("config"))) {
			assertEquals(1, files.filter(file -> file.getFileName().toString().matches("raritykeep\\.invalid-\\d+\\.json")).count());
		}
		assertTrue(Files.readString(this.dir.resolve("config/raritykeep.json")).contains("\"configVersion\": 2"));
	}

	@Test
	void debugLogsTellEachCheckAndTheCounts() throws Exception {
		Console.config(this.dir, "{\"configVersion\": 2, \"debugLogs\": true}");
		// Each checked slot is logged with its dimension, slot, stack and reason. The save and
		// restore lines carry counts: one inventory stack (the elytra) and no external-slot
		// stacks.
		String log = Console.run(this.dir, "give minecraft:elytra", "give minecraft:dirt", "kill", "respawn").log();
		assertTrue(log.contains("death check Player in minecraft:overworld @slot 0 -> minecraft:elytra x1 => rarity_epic"), log);
		assertTrue(log.contains("@slot 1 -> minecraft:dirt x1 => no_match"), log);
		assertTrue(log.contains("saved 1 inventory and 0 external-slot stacks for Player") && log.contains("restored 1 stacks for Player"), log);
	}
}
