/*
 * Owns the live config, loads it from a JSON file in the loader's config directory, and writes it
 * through a temp file that is then moved over the target. load and save are synchronized, while
 * getConfig reads a volatile field without locking, so readers see whole config objects swapped
 * in. A file that cannot be parsed is renamed aside before defaults are written, so it is never
 * overwritten.
 */
package com.lanralio.rarity.keep;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;

import net.fabricmc.loader.api.FabricLoader;

public final class RarityKeepConfigManager {
	private static final Gson GSON = new GsonBuilder()
		.disableHtmlEscaping()
		.setPrettyPrinting()
		.create();

	private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve(RarityKeepMod.MOD_ID + ".json");

	/**
	 * Volatile so other threads see each replacement; it holds defaults until load runs.
	 */
	private static volatile RarityKeepConfig config = RarityKeepConfig.createDefault();

	private RarityKeepConfigManager() {
	}

	public static RarityKeepConfig getConfig() {
		return config;
	}

	public static Path getConfigPath() {
		return CONFIG_PATH;
	}

	/**
	 * If the file is missing or parses to null, defaults are written. If parsing throws, defaults
	 * are used and written only when the bad file could be moved aside.
	 */
	public static synchronized void load() {
		if (Files.notExists(CONFIG_PATH)) {
			config = RarityKeepConfig.createDefault();
			writeConfig(config);
			return;
		}

		try (Reader reader = Files.newBufferedReader(CONFIG_PATH, StandardCharsets.UTF_8)) {
			RarityKeepConfig loadedConfig = GSON.fromJson(reader, RarityKeepConfig.class);
			if (loadedConfig == null) {
				config = RarityKeepConfig.createDefault();
				writeConfig(config);
				return;
			}

			// This must be computed before migrate, which sets the version to current.
			boolean migrated = loadedConfig.configVersion < RarityKeepConfig.CURRENT_VERSION;
			loadedConfig.migrate().normalize();
			config = loadedConfig;
			if (migrated) {
				RarityKeepMod.LOGGER.info("Migrated RarityKeep config to version {}", RarityKeepConfig.CURRENT_VERSION);
				writeConfig(config);
			}
		} catch (Exception exception) {
			RarityKeepMod.LOGGER.error("Failed to load RarityKeep config at {}", CONFIG_PATH, exception);
			config = RarityKeepConfig.createDefault();
			if (quarantineInvalidConfig()) {
				writeConfig(config);
			}
		}
	}

	public static synchronized void save(RarityKeepConfig newConfig) {
		// A null argument becomes defaults. Otherwise the object passed in is normalized in place
		// and becomes the live config without being copied.
		RarityKeepConfig resolvedConfig = newConfig == null ? RarityKeepConfig.createDefault() : newConfig;
		resolvedConfig.configVersion = RarityKeepConfig.CURRENT_VERSION;
		config = resolvedConfig.normalize();
		writeConfig(config);
	}

	private static void writeConfig(RarityKeepConfig configToWrite) {
		Path temporaryConfig = null;
		try {
			Files.createDirectories(CONFIG_PATH.getParent());
			// The temp file is created in the same directory as the target, so the move is a
			// rename within one filesystem.
			temporaryConfig = Files.createTempFile(CONFIG_PATH.getParent(), RarityKeepMod.MOD_ID + "-", ".tmp");

			try (Writer writer = Files.newBufferedWriter(temporaryConfig, StandardCharsets.UTF_8)) {
				GSON.toJson(configToWrite, writer);
			}

			try {
				// Where an atomic move is not supported, it falls back to a plain replacing move.
				Files.move(temporaryConfig, CONFIG_PATH, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
			} catch (AtomicMoveNotSupportedException exception) {
				Files.move(temporaryConfig, CONFIG_PATH, StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException exception) {
			RarityKeepMod.LOGGER.error("Failed to write RarityKeep config at {}", CONFIG_PATH, exception);
		} finally {
			// After a successful move the temp file is gone, so this only removes leftovers from a
			// failed write.
			if (temporaryConfig != null) {
				try {
					Files.deleteIfExists(temporaryConfig);
				} catch (IOException exception) {
					RarityKeepMod.LOGGER.warn("Failed to remove temporary config file {}", temporaryConfig, exception);
				}
			}
		}
	}

	private static boolean quarantineInvalidConfig() {
		// With no file to preserve, writing defaults cannot destroy anything.
		if (Files.notExists(CONFIG_PATH)) {
			return true;
		}

		// The backup name carries the epoch milliseconds, for example
		// raritykeep.invalid-<millis>.json, so earlier backups are not replaced.
		Path backupPath = CONFIG_PATH.resolveSibling(RarityKeepMod.MOD_ID + ".invalid-" + Instant.now().toEpochMilli() + ".json");
		try {
			try {
				Files.move(CONFIG_PATH, backupPath, StandardCopyOption.ATOMIC_MOVE);
			} catch (AtomicMoveNotSupportedException exception) {
				Files.move(CONFIG_PATH, backupPath);
			}

			RarityKeepMod.LOGGER.warn("Moved invalid RarityKeep config to {}", backupPath);
			return true;
		} catch (IOException exception) {
			RarityKeepMod.LOGGER.error("Could not preserve invalid config {}; leaving it untouched and using defaults in memory", CONFIG_PATH, exception);
			return false;
		}
	}
}
