/*
 * Drives the config screen through the console's config commands and checks three things: the tabs
 * it prints, the raritykeep.json it saves, and how saved edits change the next death. Each test
 * gets a fresh temp game directory and starts a launcher process with Console.run. The process's
 * standard output holds the screen text and the command replies, and file() reads back the config
 * the run left behind. Edits made with config set reach the file only when a config save follows;
 * config close drops them, as the last test checks.
 */
package com.lanralio.rarity.keep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The config screen, opened through the "modmenu" entrypoint by the console's config commands.
 */
class ConfigScreenTest {
	@TempDir
	Path dir;

	/**
	 * Reads the file that a run wrote. Files.readString throws if no run has created it yet, so
	 * call this only after Console.run.
	 */
	private String file() throws Exception {
		return Files.readString(this.dir.resolve("config/raritykeep.json"));
	}

	/**
	 * Between them, the three screens ask for every key of the lang file; a missing one would show
	 * as a raw "raritykeep.config..." key.
	 */
	@Test
	void screenShowsItsTabsAndNoRawKey() throws Exception {
		// The false flag leaves the trinkets jar off the class path, so the General tab reports
		// Trinkets as missing. Because perDimensionRules is off by default, there is a single
		// shared Rules tab and no Tab 3.
		String shared = Console.run(this.dir, false, "config").out();
		assertTrue(shared.contains("Rarity Keep\nTab 1: General") && shared.contains("Trinkets is not installed"), shared);
		assertTrue(shared.contains("Tab 2: Rules\n  1. These rules apply in every dimension.") && !shared.contains("Tab 3"), shared);

		// With per-dimension rules on, tabs 2 to 4 are Overworld, Nether and End, and the two
		// custom dimensions are listed by id. The cell edit is never saved; the screen still
		// prints, and Keep trinkets shows because this run includes the jar.
		Console.config(this.dir, "{\"configVersion\": 2, \"perDimensionRules\": true, \"customDimensions\": {\"a:x\": {}, \"b:y\": {}}}");
		String perDimension = Console.run(this.dir, "config", "config set 2 11 ##x").out();
		assertTrue(perDimension.contains("Custom dimensions: a:x, b:y") && perDimension.contains("raritykeep.json"), perDimension);
		assertTrue(perDimension.contains("Tab 2: Overworld") && perDimension.contains("Tab 3: Nether") && perDimension.contains("Tab 4: End"), perDimension);
		assertTrue(perDimension.contains("Keep trinkets: true"), perDimension);

		Console.config(this.dir, "{\"configVersion\": 2, \"perDimensionRules\": true}");
		String none = Console.run(this.dir, false, "config").out();
		for (String out : new String[] {shared, perDimension, none}) {
			assertFalse(out.contains("raritykeep.config"), out);
		}
	}

	@Test
	void savedEditsReachTheFileAndTheNextDeath() throws Exception {
		// Cells are addressed as tab, then row. The file check proves that row 7 of tab 2 is
		// keepEnchanted and that row 9 is the keep list. Row 2 of tab 1 turns on per-dimension
		// rules, which is why the screen reopened after the respawn shows an Overworld tab.
		String out = Console.run(this.dir, "config", "config set 2 2 false", "config set 2 7 false", "config set 2 9 minecraft:elytra",
			"config set 1 2 true", "config save", "give minecraft:enchanted_book stored=mending", "give minecraft:elytra",
			"kill", "respawn", "inventory", "config").out();
		assertTrue(this.file().contains("\"keepEnchanted\": false") && this.file().contains("\"keep\": [\n      \"minecraft:elytra\""), this.file());
		// Only output after the respawn counts. The elytra is back in slot 1 because of the saved
		// keep list, while the mending book, no longer kept as enchanted, lies on the ground.
		String after = out.substring(out.indexOf("Player respawned"));
		assertTrue(after.contains("slot 1: minecraft:elytra") && after.contains("ground: minecraft:enchanted_book"), after);
		assertTrue(after.contains("Tab 2: Overworld") && after.contains("Custom dimensions: none"), after);
	}

	@Test
	void badCellsRefuseSaveAndBlankCellsAreDropped() throws Exception {
		// Rows 9 and 10 both get invalid values, so the first save is refused. Fixing row 9 is not
		// enough, because row 10 still refuses the second save. The last save succeeds once row 10
		// holds a blank cell and a valid tag.
		String out = Console.run(this.dir, "config", "config set 2 9 ##x", "config set 2 10 bad id", "config save",
			"config set 2 9 minecraft:dirt", "config save", "config set 2 10 ,#minecraft:logs", "config save").out();
		// Counts occurrences as pieces minus one, giving one error line per invalid cell entered.
		// This holds only because the output does not end with that text, since split drops
		// trailing empty pieces.
		assertEquals(2, out.split("error: Not a valid item id or #tag").length - 1, out);
		assertTrue(out.contains("Cannot save: Not a valid item id or #tag\n"), out);
		assertTrue(out.endsWith("Saved\n"), out);
		// The comma made two cells, a blank one and #minecraft:logs. The blank cell was dropped on
		// save, leaving one entry in the drop list.
		assertTrue(this.file().contains("\"drop\": [\n      \"#minecraft:logs\"\n    ]"), this.file());
	}

	@Test
	void closeLeavesConfigAndFileAsTheyWere() throws Exception {
		// A bare run writes the default file, so before holds the defaults to compare against.
		Console.run(this.dir);
		String before = this.file();
		String out = Console.run(this.dir, "config", "config set 2 7 false", "config set 1 1 false", "config close", "config").out();
		// The screen reopened after close still shows Keep enchanted as true, so the unsaved edits
		// never reached the loaded config either.
		assertTrue(out.substring(out.indexOf("Closed without saving")).contains("Keep enchanted: true"), out);
		assertEquals(before, this.file());
	}
}
