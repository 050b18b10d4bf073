/*
 * Checks the Trinkets compatibility. Stacks in trinket slots are held at death and put back into
 * the same slot after a respawn or a relog, and keepTrinkets off leaves them to the game. Runs
 * without the trinkets jar still keep the main inventory, and a held stack whose slot is taken
 * falls back to the main inventory. The last test calls TrinketsCompat.restore directly, on a
 * ServerPlayer built in the test.
 */
package com.lanralio.rarity.keep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanralio.rarity.keep.compat.TrinketsCompat;

import eu.pb4.trinkets.api.TrinketsApi;

import java.nio.file.Path;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrinketsTest {
	@TempDir
	Path dir;

	@Test
	void trinketSlotsAreKeptThroughDeathRelogAndRespawn() throws Exception {
		// Ring slot 1 holds the elytra and necklace slot 0 the dirt, and only the elytra returns
		// to its trinket slot. The second death is followed by a relog before the respawn, so the
		// held stack has to pass through the player's save data.
		Console console = Console.run(this.dir, "trinket ring 1 minecraft:elytra", "trinket necklace 0 minecraft:dirt", "kill", "respawn",
			"inventory", "trinket ring 1 minecraft:elytra name=Wings", "kill", "relog", "respawn", "inventory");
		assertTrue(console.log().contains("Enabled external slot compatibility for trinkets"), console.log());
		String[] lives = console.out().split("Player respawned");
		assertTrue(lives[1].contains("trinket ring 1: minecraft:elytra x1\n") && lives[1].contains("ground: minecraft:dirt"), lives[1]);
		// The relog dump shows the held stack under saved_compat, with compat id trinkets and slot
		// key ring@1: the slot group and index joined by @.
		assertTrue(lives[1].contains("Saved: ") && lives[1].contains("saved_compat=[{compat_id=trinkets, slot_key=ring@1"), lives[1]);
		// The named elytra returns to ring 1, not to main slot 0.
		assertTrue(lives[2].contains("trinket ring 1: minecraft:elytra x1 {minecraft:custom_name=Wings}") && !lives[2].contains("slot 0"), lives[2]);
	}

	@Test
	void keepTrinketsOffLeavesTrinketSlotsToTheGame() throws Exception {
		Console.config(this.dir, "{\"configVersion\": 2, \"keepTrinkets\": false}");
		// The nether star is still kept in the main inventory while the ring elytra drops.
		String out = Console.run(this.dir, "trinket ring 1 minecraft:elytra", "give minecraft:nether_star", "kill", "respawn", "inventory").out();
		String after = out.substring(out.indexOf("Player respawned"));
		assertTrue(after.contains("ground: minecraft:elytra") && after.contains("slot 0: minecraft:nether_star"), after);
	}

	@Test
	void withoutTrinketsTheMainInventoryIsStillKept() throws Exception {
		// Without the jar on the class path, no log line may mention trinkets, and the screen says
		// Trinkets is not installed instead of offering the toggle.
		Console console = Console.run(this.dir, false, "give minecraft:elytra", "kill", "respawn", "inventory", "config");
		assertFalse(console.log().toLowerCase().contains("trinkets"), console.log());
		assertTrue(console.out().contains("slot 0: minecraft:elytra") && !console.out().contains("trinket ring"), console.out());
		assertTrue(console.out().contains("Trinkets is not installed") && !console.out().contains("Keep trinkets"), console.out());
	}

	/**
	 * Two deaths before the respawn queue two stacks for ring@0: the second finds it taken, is tried
	 * again on the next two ticks and then goes to the main inventory.
	 */
	@Test
	void stackWhoseSlotIsTakenGoesToTheMainInventoryAfterTwoTicks() throws Exception {
		String out = Console.run(this.dir, "trinket ring 0 minecraft:nether_star", "kill", "trinket ring 0 minecraft:dragon_egg",
			"kill", "respawn", "tick", "inventory", "tick", "inventory").out();
		// Both ticks print "Ticked 1", so the first tick's output lies between the first and last
		// occurrence of that text, and the second tick's output after the last.
		String firstTick = out.substring(out.indexOf("Ticked 1"), out.lastIndexOf("Ticked 1"));
		assertTrue(firstTick.contains("trinket ring 0: minecraft:nether_star") && !firstTick.contains("dragon_egg"), firstTick);
		assertTrue(out.substring(out.lastIndexOf("Ticked 1")).contains("slot 0: minecraft:dragon_egg"), out);
	}

	@Test
	void slotKeyThatDoesNotFitGivesTheStackBack() {
		// Each key here is a missing index, a missing group, a non-numeric index, an index past
		// the ring slots or an unknown group. restore must hand the same stack back, compared by
		// toString.
		ServerPlayer player = new ServerPlayer("Player", new ServerLevel(Level.OVERWORLD, new GameRules()));
		ItemStack elytra = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.tryParse("minecraft:elytra")), 1);
		for (String slotKey : new String[] {"ring", "@2", "ring@x", "ring@2", "belt@0"}) {
			ItemStack back = new TrinketsCompat().restore(player, new SavedCompatStack("trinkets", slotKey, elytra));
			assertEquals(elytra.toString(), back.toString(), slotKey);
		}
		// None of the failed restores may have written into ring slot 0.
		assertTrue(TrinketsApi.getAttachment(player).getInventory("ring").getItem(0).isEmpty());
		// With slot key ring/1, the test expects restore to return an empty stack, unlike the keys
		// above.
		assertTrue(new TrinketsCompat().restore(player, new SavedCompatStack("trinkets", "ring/1", elytra)).isEmpty());
	}
}
