// Stand-in for the game's server: a console with one player. Commands on standard input, answers
// on standard output; the `config` commands are Mod Menu's part, opening a mod's "modmenu"
// entrypoint screen.
package net.minecraft.server;

import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class Main {
	private final GameRules gameRules = new GameRules();
	private final Map<ResourceKey<Level>, ServerLevel> levels = new HashMap<>();
	private ServerPlayer player = new ServerPlayer("Player", this.level(Level.OVERWORLD));
	private ClothConfigScreen screen;

	public static void main(String[] args) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		Main main = new Main();
		// stop ends the loop without saving anything, unlike Minecraft's stop command, which saves
		// the world.
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			String[] words = line.trim().split("\\s+");
			try {
				if (!words[0].isEmpty() && !main.run(words)) {
					System.out.println("Unknown command: " + words[0]);
				}
			} catch (RuntimeException exception) {
				System.out.println("Error: " + exception.getMessage());
			}
		}
	}

	private ServerLevel level(ResourceKey<Level> dimension) {
		return this.levels.computeIfAbsent(dimension, key -> new ServerLevel(key, this.gameRules));
	}

	private boolean run(String[] words) {
		switch (words[0]) {
			case "give" -> this.give(this.player.getInventory(), -1, words, 1);
			case "trinket" -> {
				Container group = this.extraSlots().get(words[1]);
				if (group == null) {
					throw new IllegalArgumentException("Unknown trinket group: " + words[1]);
				}
				this.give(group, Integer.parseInt(words[2]), words, 3);
			}
			case "gamerule" -> {
				// Only keepInventory is known here; Minecraft's gamerule command takes every
				// registered rule.
				if (!words[1].equals(GameRules.KEEP_INVENTORY.id())) {
					throw new IllegalArgumentException("Unknown game rule: " + words[1]);
				}
				this.gameRules.set(GameRules.KEEP_INVENTORY, Boolean.parseBoolean(words[2]));
				System.out.println("keepInventory = " + this.gameRules.get(GameRules.KEEP_INVENTORY));
			}
			case "gamemode" -> {
				this.player.setSpectator(switch (words[1]) {
					case "survival" -> false;
					case "spectator" -> true;
					default -> throw new IllegalArgumentException("Unknown game mode: " + words[1]);
				});
				System.out.println("Game mode " + words[1]);
			}
			case "dimension" -> {
				Identifier id = Identifier.tryParse(words[1]);
				if (id == null) {
					throw new IllegalArgumentException("Invalid dimension: " + words[1]);
				}
				// Any well-formed id makes a new empty level on first use, whereas Minecraft only
				// has its registered dimensions.
				this.player.teleportTo(this.level(ResourceKey.create(Level.DIMENSION, id)));
				System.out.println("Now in " + id);
			}
			case "kill" -> {
				this.player.die(new DamageSource());
				System.out.println(this.player.getScoreboardName() + " died");
			}
			case "respawn" -> {
				// Runs whether or not the player is dead and always passes alive as false; Fabric
				// passes true when a living player returns from the End.
				ServerPlayer oldPlayer = this.player;
				this.player = new ServerPlayer(oldPlayer.getScoreboardName(), this.level(Level.OVERWORLD));
				this.player.setSpectator(oldPlayer.isSpectator());
				if (this.gameRules.get(GameRules.KEEP_INVENTORY)) {
					for (int slot = 0; slot < oldPlayer.getInventory().getContainerSize(); slot++) {
						this.player.getInventory().setItem(slot, oldPlayer.getInventory().getItem(slot));
					}
				}
				ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(oldPlayer, this.player, false);
				System.out.println(this.player.getScoreboardName() + " respawned");
			}
			case "relog" -> {
				Map<String, Object> save = new LinkedHashMap<>();
				this.player.addAdditionalSaveData(new ValueOutput(save));
				System.out.println("Saved: " + save);
				ServerPlayer oldPlayer = this.player;
				this.player = new ServerPlayer(oldPlayer.getScoreboardName(), oldPlayer.level());
				this.player.setSpectator(oldPlayer.isSpectator());
				this.player.readAdditionalSaveData(new ValueInput(save));
				System.out.println(this.player.getScoreboardName() + " joined");
			}
			case "tick" -> {
				int ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
				for (int tick = 0; tick < ticks; tick++) {
					this.player.tick();
				}
				System.out.println("Ticked " + ticks);
			}
			case "inventory" -> this.printInventory();
			case "config" -> this.config(words);
			default -> {
				return false;
			}
		}
		return true;
	}

	private Map<String, Container> extraSlots() {
		Map<String, Container> groups = new LinkedHashMap<>();
		FabricLoader.getInstance().getEntrypoints("extra_slots", ExtraSlots.class).forEach(slots -> groups.putAll(slots.get(this.player)));
		return groups;
	}

	/**
	 * Options after the item: a count, slot=, enchant= (repeated), stored=, name=, damage=.
	 */
	private void give(Container container, int slot, String[] words, int itemWord) {
		Identifier id = Identifier.tryParse(words[itemWord]);
		Item item = id == null ? null : BuiltInRegistries.ITEM.getValue(id);
		if (item == null) {
			throw new IllegalArgumentException("Unknown item: " + words[itemWord]);
		}
		int count = 1;
		List<String> enchantments = new ArrayList<>();
		List<String> stored = new ArrayList<>();
		ItemStack stack = new ItemStack(item, 1);
		for (String word : Arrays.copyOfRange(words, itemWord + 1, words.length)) {
			String[] option = word.split("=", 2);
			switch (option[0]) {
				case "slot" -> slot = Integer.parseInt(option[1]);
				case "enchant" -> enchantments.add(enchantment(option[1]));
				case "stored" -> stored.add(enchantment(option[1]));
				case "name" -> stack.set(DataComponents.CUSTOM_NAME, option[1]);
				case "damage" -> stack.set(DataComponents.DAMAGE, Integer.parseInt(option[1]));
				default -> count = Integer.parseInt(word);
			}
		}
		stack.grow(count - 1);
		if (!enchantments.isEmpty()) {
			stack.set(DataComponents.ENCHANTMENTS, List.copyOf(enchantments));
		}
		if (!stored.isEmpty()) {
			stack.set(DataComponents.STORED_ENCHANTMENTS, List.copyOf(stored));
		}
		// Takes the first empty slot, with no merging and no stack-size cap, whereas Minecraft's
		// give tops up matching stacks, splits by stack size and drops what does not fit.
		for (int free = 0; slot < 0 && free < this.player.getInventory().getNonEquipmentItems().size(); free++) {
			if (container.getItem(free).isEmpty()) {
				slot = free;
			}
		}
		if (slot < 0) {
			throw new IllegalArgumentException("The inventory is full");
		}
		container.setItem(slot, stack);
		System.out.println("Gave " + stack + " in slot " + slot);
	}

	private static String enchantment(String name) {
		Identifier id = Identifier.tryParse(name);
		if (id == null || !EnchantmentHelper.EFFECTS.containsKey(id.toString())) {
			throw new IllegalArgumentException("Unknown enchantment: " + name);
		}
		return id.toString();
	}

	private void printInventory() {
		System.out.println(this.player.getScoreboardName() + (this.player.isAlive() ? " alive in " : " dead in ")
			+ this.player.level().dimension().identifier() + (this.player.isSpectator() ? ", spectator" : ", survival"));
		for (int slot = 0; slot < this.player.getInventory().getContainerSize(); slot++) {
			if (!this.player.getInventory().getItem(slot).isEmpty()) {
				System.out.println("slot " + slot + ": " + this.player.getInventory().getItem(slot));
			}
		}
		this.extraSlots().forEach((group, container) -> {
			for (int slot = 0; slot < container.getContainerSize(); slot++) {
				System.out.println("trinket " + group + " " + slot + ": " + (container.getItem(slot).isEmpty() ? "empty" : container.getItem(slot)));
			}
		});
		for (ItemEntity entity : this.player.level().ground) {
			System.out.println("ground: " + entity.item());
		}
	}

	/**
	 * config opens and prints the screen; config set TAB ENTRY VALUE, config save, config close.
	 */
	private void config(String[] words) {
		if (words.length == 1) {
			// Opens only the first modmenu entrypoint's screen; Mod Menu lists every mod and opens
			// the chosen one's screen.
			ModMenuApi api = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).getFirst();
			this.screen = (ClothConfigScreen) api.getModConfigScreenFactory().create(null);
			System.out.println(this.screen.title);
			for (int tab = 0; tab < this.screen.categories.size(); tab++) {
				ConfigCategory category = this.screen.categories.get(tab);
				System.out.println("Tab " + (tab + 1) + ": " + category.name);
				for (int entry = 0; entry < category.entries.size(); entry++) {
					printEntry(entry + 1, category.entries.get(entry));
				}
			}
			return;
		}
		if (this.screen == null) {
			throw new IllegalArgumentException("No config screen is open");
		}
		switch (words[1]) {
			case "set" -> {
				AbstractConfigListEntry<?> entry = this.screen.categories.get(Integer.parseInt(words[2]) - 1).entries.get(Integer.parseInt(words[3]) - 1);
				setValue(entry, String.join(" ", Arrays.copyOfRange(words, 4, words.length)));
				printEntry(Integer.parseInt(words[3]), entry);
			}
			case "save" -> this.screen.save().ifPresentOrElse(error -> System.out.println("Cannot save: " + error), () -> {
				this.screen = null;
				System.out.println("Saved");
			});
			case "close" -> {
				this.screen = null;
				System.out.println("Closed without saving");
			}
			default -> throw new IllegalArgumentException("Unknown config command: " + words[1]);
		}
	}

	@SuppressWarnings("unchecked")
	private static void setValue(AbstractConfigListEntry<?> entry, String value) {
		if (entry.value instanceof Boolean) {
			if (!value.equals("true") && !value.equals("false")) {
				throw new IllegalArgumentException("Not true or false: " + value);
			}
			((AbstractConfigListEntry<Boolean>) entry).value = Boolean.parseBoolean(value);
		} else if (entry.value instanceof List) {
			((AbstractConfigListEntry<List<String>>) entry).value = new ArrayList<>(Arrays.asList(value.split(",", -1)));
		} else {
			throw new IllegalArgumentException("Not editable: " + entry.label);
		}
	}

	private static void printEntry(int number, AbstractConfigListEntry<?> entry) {
		System.out.println("  " + number + ". " + entry.label + (entry.value == null ? "" : ": " + entry.value));
		for (Component line : entry.tooltip) {
			System.out.println("       " + line);
		}
		entry.getError().ifPresent(error -> System.out.println("       error: " + error));
	}
}
