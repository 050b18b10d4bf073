// Stand-in for Cloth Config's ConfigEntryBuilder: a text, a toggle or a list of strings.
package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public final class ConfigEntryBuilder {
	public AbstractConfigListEntry<Void> startTextDescription(Component text) {
		return new AbstractConfigListEntry<>(text, null);
	}

	public AbstractConfigListEntry<Boolean> startBooleanToggle(Component label, boolean value) {
		return new AbstractConfigListEntry<>(label, value);
	}

	public AbstractConfigListEntry<List<String>> startStrList(Component label, List<String> value) {
		return new AbstractConfigListEntry<>(label, new ArrayList<>(value));
	}
}
