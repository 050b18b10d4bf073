// Stand-in for Minecraft's ItemEntity: a stack lying on the ground.
package net.minecraft.world.entity.item;

import net.minecraft.world.item.ItemStack;

public record ItemEntity(ItemStack item) {
}
