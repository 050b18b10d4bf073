// Stand-in for Cloth Config's entry and its builder in one: label, value, default, tooltip, save
// consumer and, for a list, the error supplier of its cells.
package me.shedaniel.clothconfig2.api;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public final class AbstractConfigListEntry<T> {
	public final Component label;
	public T value;
	public T defaultValue;
	public Component[] tooltip = new Component[0];
	private Consumer<T> saveConsumer = value -> {
	};
	private Function<String, Optional<Component>> cellErrorSupplier = cell -> Optional.empty();

	AbstractConfigListEntry(Component label, T value) {
		this.label = label;
		this.value = value;
	}

	public AbstractConfigListEntry<T> setDefaultValue(T defaultValue) {
		this.defaultValue = defaultValue;
		return this;
	}

	public AbstractConfigListEntry<T> setSaveConsumer(Consumer<T> saveConsumer) {
		this.saveConsumer = saveConsumer;
		return this;
	}

	public AbstractConfigListEntry<T> setTooltip(Component... tooltip) {
		this.tooltip = tooltip;
		return this;
	}

	public AbstractConfigListEntry<T> setCellErrorSupplier(Function<String, Optional<Component>> cellErrorSupplier) {
		this.cellErrorSupplier = cellErrorSupplier;
		return this;
	}

	public AbstractConfigListEntry<T> build() {
		return this;
	}

	/**
	 * The first error among a list's cells.
	 */
	public Optional<Component> getError() {
		return this.value instanceof List<?> cells
			? cells.stream().map(cell -> this.cellErrorSupplier.apply((String) cell)).flatMap(Optional::stream).findFirst()
			: Optional.empty();
	}

	public void save() {
		this.saveConsumer.accept(this.value);
	}
}
