/*
 * Config model read from and written to JSON, with global switches and one rule profile per
 * dimension. Each profile keeps its rules as public string lists, and normalize compiles them into
 * transient lookup structures (item id set, tag keys, rarity set) that the matching methods read.
 * After editing the lists, call normalize before matching, or the old compiled state is still
 * used. getProfile chooses between the shared overworld profile and per-dimension profiles.
 */
package com.lanralio.rarity.keep;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;

public class RarityKeepConfig {
	/**
	 * A loaded file with a lower version is upgraded by migrate; a file without the field stays at
	 * 0 and is upgraded too.
	 */
	public static final int CURRENT_VERSION = 2;

	public int configVersion = 0;
	public boolean enabled = true;
	public boolean debugLogs = false;
	public boolean keepTrinkets = true;
	/**
	 * When false, getProfile returns the overworld profile for every dimension.
	 */
	public boolean perDimensionRules = false;

	public DimensionProfile overworld = DimensionProfile.createDefault();
	public DimensionProfile nether = DimensionProfile.createDefault();
	public DimensionProfile end = DimensionProfile.createDefault();
	/**
	 * Keyed by the full dimension id string; after normalize, keys are trimmed and non-blank.
	 */
	public LinkedHashMap<String, DimensionProfile> customDimensions = new LinkedHashMap<>();

	public static RarityKeepConfig createDefault() {
		RarityKeepConfig config = new RarityKeepConfig();
		config.configVersion = CURRENT_VERSION;
		return config.normalize();
	}

	/**
	 * Deep copy: the lists are copied and then normalized, so the copy gets its own compiled
	 * state.
	 */
	public RarityKeepConfig copy() {
		RarityKeepConfig copy = new RarityKeepConfig();
		copy.configVersion = this.configVersion;
		copy.enabled = this.enabled;
		copy.debugLogs = this.debugLogs;
		copy.keepTrinkets = this.keepTrinkets;
		copy.perDimensionRules = this.perDimensionRules;
		copy.overworld = this.overworld.copy();
		copy.nether = this.nether.copy();
		copy.end = this.end.copy();
		copy.customDimensions = new LinkedHashMap<>();
		this.customDimensions.forEach((dimensionId, profile) -> copy.customDimensions.put(dimensionId, profile.copy()));
		return copy.normalize();
	}

	public RarityKeepConfig migrate() {
		// For any older version, including 0, this turns on per-dimension rules and trinket
		// keeping and overwrites the loaded values. For example, version 1 with
		// perDimensionRules=false becomes version 2 with true.
		if (this.configVersion < CURRENT_VERSION) {
			this.perDimensionRules = true;
			this.keepTrinkets = true;
		}

		this.configVersion = CURRENT_VERSION;
		return this;
	}

	public RarityKeepConfig normalize() {
		// A null profile, for example from a JSON null, is replaced with a default before it is
		// normalized.
		this.overworld = (this.overworld == null ? DimensionProfile.createDefault() : this.overworld).normalize();
		this.nether = (this.nether == null ? DimensionProfile.createDefault() : this.nether).normalize();
		this.end = (this.end == null ? DimensionProfile.createDefault() : this.end).normalize();

		LinkedHashMap<String, DimensionProfile> normalizedDimensions = new LinkedHashMap<>();
		if (this.customDimensions != null) {
			for (Map.Entry<String, DimensionProfile> entry : this.customDimensions.entrySet()) {
				String dimensionId = entry.getKey();
				if (dimensionId == null) {
					continue;
				}

				// Keys are trimmed, and null or blank keys are dropped. If two keys trim to the
				// same id, the later entry replaces the earlier one.
				dimensionId = dimensionId.trim();
				if (dimensionId.isEmpty()) {
					continue;
				}

				DimensionProfile profile = entry.getValue() == null ? DimensionProfile.createDefault() : entry.getValue();
				normalizedDimensions.put(dimensionId, profile.normalize());
			}
		}

		this.customDimensions = normalizedDimensions;

		// With shared rules the overworld profile serves every dimension, so it is forced on.
		if (!this.perDimensionRules) {
			this.overworld.profileEnabled = true;
		}

		return this;
	}

	public DimensionProfile getProfile(ResourceKey<Level> dimension) {
		if (!this.perDimensionRules) {
			return this.overworld;
		}

		if (Level.OVERWORLD.equals(dimension)) {
			return this.overworld;
		}

		if (Level.NETHER.equals(dimension)) {
			return this.nether;
		}

		if (Level.END.equals(dimension)) {
			return this.end;
		}

		if (this.customDimensions.isEmpty()) {
			return null;
		}

		// A dimension that is not listed returns null, which activeProfile treats as having no
		// rules.
		return this.customDimensions.get(dimension.identifier().toString());
	}

	public static class DimensionProfile {
		public boolean profileEnabled = true;
		public boolean keepByRarity = true;
		/**
		 * Rarity names; normalize trims them, uppercases them and removes duplicates, so "rare"
		 * matches Rarity.RARE.
		 */
		public List<String> keepRarities = new ArrayList<>(List.of("RARE", "EPIC"));
		public boolean keepEnchanted = true;
		public boolean keepCustomized = false;
		public List<String> keep = new ArrayList<>();
		public List<String> drop = new ArrayList<>();

		/**
		 * Transient, so Gson neither writes nor reads these fields; they stay empty until
		 * normalize rebuilds them.
		 */
		private transient CompiledEntries compiledKeep = CompiledEntries.EMPTY;
		private transient CompiledEntries compiledDrop = CompiledEntries.EMPTY;
		private transient EnumSet<Rarity> compiledRarities = EnumSet.noneOf(Rarity.class);

		public static DimensionProfile createDefault() {
			return new DimensionProfile().normalize();
		}

		public DimensionProfile copy() {
			DimensionProfile copy = new DimensionProfile();
			copy.profileEnabled = this.profileEnabled;
			copy.keepByRarity = this.keepByRarity;
			copy.keepRarities = new ArrayList<>(this.keepRarities);
			copy.keepEnchanted = this.keepEnchanted;
			copy.keepCustomized = this.keepCustomized;
			copy.keep = new ArrayList<>(this.keep);
			copy.drop = new ArrayList<>(this.drop);
			return copy.normalize();
		}

		public DimensionProfile normalize() {
			// The lists are sanitized first, because the compiled structures are built from the
			// sanitized lists.
			this.keepRarities = sanitizeRarities(this.keepRarities);
			this.keep = sanitizeList(this.keep);
			this.drop = sanitizeList(this.drop);
			this.compiledKeep = CompiledEntries.compile(this.keep);
			this.compiledDrop = CompiledEntries.compile(this.drop);
			this.compiledRarities = compileRarities(this.keepRarities);
			return this;
		}

		public boolean matchesKeepList(ItemStack stack, Identifier stackId) {
			return this.compiledKeep.matches(stack, stackId);
		}

		public boolean matchesDropList(ItemStack stack, Identifier stackId) {
			return this.compiledDrop.matches(stack, stackId);
		}

		public boolean matchesRarity(Rarity rarity) {
			return this.compiledRarities.contains(rarity);
		}

		/**
		 * Reads the raw list, not the compiled set, so it reflects setKeepsRarity straight away,
		 * while matchesRarity waits for normalize.
		 */
		public boolean keepsRarity(Rarity rarity) {
			return this.keepRarities.contains(rarity.name());
		}

		/**
		 * Removes one occurrence and adds the name back at the end when it is kept; on a
		 * normalized list, where names are distinct, this leaves the name at most once.
		 */
		public void setKeepsRarity(Rarity rarity, boolean keeps) {
			String name = rarity.name();
			this.keepRarities.remove(name);
			if (keeps) {
				this.keepRarities.add(name);
			}
		}

		/**
		 * Unknown names are skipped here but stay in the string list, so they survive a save.
		 */
		private static EnumSet<Rarity> compileRarities(List<String> rarityNames) {
			EnumSet<Rarity> rarities = EnumSet.noneOf(Rarity.class);
			for (String rarityName : rarityNames) {
				Rarity rarity = parseRarity(rarityName);
				if (rarity != null) {
					rarities.add(rarity);
				}
			}
			return rarities;
		}

		private static ArrayList<String> sanitizeRarities(List<String> source) {
			// Names are uppercased before duplicates are removed, so ["rare", " RARE "] becomes
			// ["RARE"].
			return sanitizeList(source).stream()
				.map(value -> value.toUpperCase(Locale.ROOT))
				.distinct()
				.collect(Collectors.toCollection(ArrayList::new));
		}

		private static ArrayList<String> sanitizeList(List<String> source) {
			if (source == null) {
				return new ArrayList<>();
			}

			return source.stream()
				.filter(Objects::nonNull)
				.map(String::trim)
				.filter(value -> !value.isEmpty())
				.collect(Collectors.toCollection(ArrayList::new));
		}
	}

	/**
	 * Matches exact enum names after trimming and uppercasing, and returns null for unknown or
	 * null input.
	 */
	private static Rarity parseRarity(String rarityName) {
		if (rarityName == null) {
			return null;
		}

		String normalized = rarityName.trim().toUpperCase(Locale.ROOT);
		for (Rarity rarity : Rarity.values()) {
			if (rarity.name().equals(normalized)) {
				return rarity;
			}
		}

		return null;
	}

	private record CompiledEntries(Set<Identifier> itemIds, List<TagKey<Item>> tags) {
		private static final CompiledEntries EMPTY = new CompiledEntries(Set.of(), List.of());

		private static CompiledEntries compile(List<String> entries) {
			if (entries.isEmpty()) {
				return EMPTY;
			}

			Set<Identifier> itemIds = new HashSet<>();
			List<TagKey<Item>> tags = new ArrayList<>();

			for (String entry : entries) {
				// A leading "#" marks a tag, so "#minecraft:logs" becomes an item tag key for
				// minecraft:logs. Entries that do not parse as an identifier are dropped.
				boolean isTag = entry.startsWith("#");
				Identifier identifier = Identifier.tryParse(isTag ? entry.substring(1) : entry);
				if (identifier == null) {
					continue;
				}

				if (isTag) {
					tags.add(TagKey.create(BuiltInRegistries.ITEM.key(), identifier));
				} else {
					itemIds.add(identifier);
				}
			}

			// If every entry was invalid, the shared EMPTY instance is returned.
			if (itemIds.isEmpty() && tags.isEmpty()) {
				return EMPTY;
			}

			return new CompiledEntries(Set.copyOf(itemIds), List.copyOf(tags));
		}

		private boolean matches(ItemStack stack, Identifier stackId) {
			// The set lookup by id comes first; tags are then tested in list order until one
			// matches.
			if (this.itemIds.contains(stackId)) {
				return true;
			}

			for (int index = 0; index < this.tags.size(); index++) {
				if (stack.is(this.tags.get(index))) {
					return true;
				}
			}

			return false;
		}
	}
}
