// Stand-in for Cloth Config's screen: its tabs, and saving.
package me.shedaniel.clothconfig2.gui;

import java.util.List;
import java.util.Optional;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ClothConfigScreen extends Screen {
	public final Component title;
	public final List<ConfigCategory> categories;
	private final Runnable savingRunnable;

	public ClothConfigScreen(Component title, List<ConfigCategory> categories, Runnable savingRunnable) {
		this.title = title;
		this.categories = categories;
		this.savingRunnable = savingRunnable;
	}

	/**
	 * Refused with the first error while an entry has one; else every save consumer runs, then the
	 * saving runnable.
	 */
	public Optional<Component> save() {
		Optional<Component> error = this.categories.stream().flatMap(category -> category.entries.stream())
			.flatMap(entry -> entry.getError().stream()).findFirst();
		if (error.isPresent()) {
			return error;
		}
		this.categories.forEach(category -> category.entries.forEach(AbstractConfigListEntry::save));
		this.savingRunnable.run();
		return Optional.empty();
	}
}
