// Stand-in for Cloth Config's ConfigBuilder: collects the tabs and builds the screen.
package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ConfigBuilder {
	private final List<ConfigCategory> categories = new ArrayList<>();
	private Component title = Component.literal("");
	private Runnable savingRunnable = () -> {
	};

	public static ConfigBuilder create() {
		return new ConfigBuilder();
	}

	/**
	 * The parent screen, the confirm-save flag and the fallback category are ignored here. Cloth
	 * Config uses them for the screen to return to, the exit confirmation and the tab shown first.
	 */
	public ConfigBuilder setParentScreen(Screen parent) {
		return this;
	}

	public ConfigBuilder setTitle(Component title) {
		this.title = title;
		return this;
	}

	public ConfigBuilder setDoesConfirmSave(boolean confirmSave) {
		return this;
	}

	public ConfigBuilder setSavingRunnable(Runnable savingRunnable) {
		this.savingRunnable = savingRunnable;
		return this;
	}

	public ConfigBuilder setFallbackCategory(ConfigCategory category) {
		return this;
	}

	public ConfigEntryBuilder entryBuilder() {
		return new ConfigEntryBuilder();
	}

	public ConfigCategory getOrCreateCategory(Component name) {
		for (ConfigCategory category : this.categories) {
			if (category.name.getString().equals(name.getString())) {
				return category;
			}
		}
		ConfigCategory category = new ConfigCategory(name);
		this.categories.add(category);
		return category;
	}

	public Screen build() {
		return new ClothConfigScreen(this.title, List.copyOf(this.categories), this.savingRunnable);
	}
}
