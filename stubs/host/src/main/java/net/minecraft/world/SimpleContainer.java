// Stand-in for Minecraft's SimpleContainer: a fixed number of slots, empty at first.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
	protected final List<ItemStack> items;

	public SimpleContainer(int size) {
		this.items = new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY));
	}

	@Override
	public int getContainerSize() {
		return this.items.size();
	}

	@Override
	public ItemStack getItem(int slot) {
		return this.items.get(slot);
	}

	@Override
	public ItemStack removeItemNoUpdate(int slot) {
		return this.items.set(slot, ItemStack.EMPTY);
	}

	@Override
	public void setItem(int slot, ItemStack stack) {
		// Unlike Minecraft's SimpleContainer, this stores the stack without capping its count or
		// calling setChanged.
		this.items.set(slot, stack);
	}

	@Override
	public void setChanged() {
	}
}
