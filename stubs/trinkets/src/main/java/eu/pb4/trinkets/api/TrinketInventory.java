// Stand-in for the Trinkets API's TrinketInventory: one slot group, usable as a Container.
package eu.pb4.trinkets.api;

import net.minecraft.world.SimpleContainer;

public final class TrinketInventory extends SimpleContainer {
	TrinketInventory(int size) {
		super(size);
	}

	public boolean isValidSlot(int index) {
		return index >= 0 && index < this.getContainerSize();
	}
}
