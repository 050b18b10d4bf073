// Stand-in for Cloth Config's ConfigCategory: a tab of entries.
package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public final class ConfigCategory {
	public final Component name;
	public final List<AbstractConfigListEntry<?>> entries = new ArrayList<>();

	ConfigCategory(Component name) {
		this.name = name;
	}

	public ConfigCategory addEntry(AbstractConfigListEntry<?> entry) {
		this.entries.add(entry);
		return this;
	}
}
