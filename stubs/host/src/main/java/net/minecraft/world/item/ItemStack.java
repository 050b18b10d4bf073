// Stand-in for Minecraft's ItemStack: an item, a count and the components patched onto it (an item
// has no default components here). CODEC writes the item id and count and carries the components.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

public final class ItemStack {
	public static final ItemStack EMPTY = new ItemStack(null, 0);
	public static final Codec<ItemStack> CODEC = Codec.of(stack -> {
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("id", BuiltInRegistries.ITEM.getKey(stack.item).toString());
		data.put("count", stack.count);
		data.put("components", new LinkedHashMap<>(stack.components));
		return data;
	}, data -> {
		Map<?, ?> map = (Map<?, ?>) data;
		ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.tryParse((String) map.get("id"))), (Integer) map.get("count"));
		((Map<?, ?>) map.get("components")).forEach((type, value) -> stack.components.put((DataComponentType<?>) type, value));
		return stack;
	});

	private final Item item;
	private int count;
	private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

	public ItemStack(Item item, int count) {
		this.item = item;
		this.count = count;
	}

	public boolean isEmpty() {
		return this.item == null || this.count <= 0;
	}

	public ItemStack copy() {
		return this.copyWithCount(this.count);
	}

	private ItemStack copyWithCount(int count) {
		if (this.isEmpty()) {
			return EMPTY;
		}
		ItemStack copy = new ItemStack(this.item, count);
		copy.components.putAll(this.components);
		return copy;
	}

	public Item getItem() {
		return this.item;
	}

	public int getCount() {
		return this.count;
	}

	public void grow(int amount) {
		this.count += amount;
	}

	public void shrink(int amount) {
		this.count -= amount;
	}

	public ItemStack split(int amount) {
		ItemStack part = this.copyWithCount(Math.min(amount, this.count));
		this.shrink(part.count);
		return part;
	}

	/**
	 * This reads the size from the item, not from a component, so a patched stack size is ignored
	 * here, unlike in Minecraft.
	 */
	public int getMaxStackSize() {
		return this.item.maxStackSize;
	}

	public boolean isStackable() {
		return this.getMaxStackSize() > 1;
	}

	/**
	 * This returns the item's rarity unchanged, whereas Minecraft raises an enchanted stack's
	 * rarity: common and uncommon become rare, and rare becomes epic.
	 */
	public Rarity getRarity() {
		return this.item.rarity;
	}

	public boolean is(TagKey<Item> tag) {
		return !this.isEmpty() && this.item.is(tag);
	}

	@SuppressWarnings("unchecked")
	public <T> T get(DataComponentType<T> type) {
		return (T) this.components.get(type);
	}

	public <T> void set(DataComponentType<T> type, T value) {
		this.components.put(type, value);
	}

	public boolean hasNonDefault(DataComponentType<?> type) {
		return this.components.containsKey(type);
	}

	/**
	 * This is true whenever the component is set, even to an empty list, whereas Minecraft needs
	 * at least one enchantment.
	 */
	public boolean isEnchanted() {
		return this.hasNonDefault(DataComponents.ENCHANTMENTS);
	}

	public Map<DataComponentType<?>, Object> getComponentsPatch() {
		return Collections.unmodifiableMap(this.components);
	}

	public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
		return first.item == second.item && first.components.equals(second.components);
	}

	@Override
	public String toString() {
		return BuiltInRegistries.ITEM.getKey(this.item) + " x" + this.count + (this.components.isEmpty() ? "" : " " + this.components);
	}
}
