// Stand-in for Minecraft's player Inventory: slots 0-35 main, 36-39 armour, 40 offhand.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
	public Inventory() {
		super(41);
	}

	public List<ItemStack> getNonEquipmentItems() {
		return this.items.subList(0, 36);
	}
}
