// Stand-in for Minecraft's ServerPlayer: the mod's mixin is woven into it. At death, unless
// keepInventory is on, stacks with the vanishing curse are destroyed and all others dropped, from
// the inventory and from the slot groups that mods show through ExtraSlots.
package net.minecraft.server.level;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.ExtraSlots;
import net.minecraft.world.Container;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import com.mojang.serialization.Codec;

public class ServerPlayer {
	private final String name;
	private final Inventory inventory = new Inventory();
	private ServerLevel level;
	private boolean spectator;
	private boolean dead;

	public ServerPlayer(String name, ServerLevel level) {
		this.name = name;
		this.level = level;
	}

	public String getScoreboardName() {
		return this.name;
	}

	public ServerLevel level() {
		return this.level;
	}

	public void teleportTo(ServerLevel level) {
		this.level = level;
	}

	public Inventory getInventory() {
		return this.inventory;
	}

	public boolean isSpectator() {
		return this.spectator;
	}

	public void setSpectator(boolean spectator) {
		this.spectator = spectator;
	}

	public boolean isAlive() {
		return !this.dead;
	}

	/**
	 * Empty here, unlike Minecraft's per-tick player update.
	 */
	public void tick() {
	}

	public void die(DamageSource source) {
		this.dead = true;
		this.dropAllDeathLoot(this.level(), source);
	}

	public void dropAllDeathLoot(ServerLevel level, DamageSource source) {
		if (level.getGameRules().get(GameRules.KEEP_INVENTORY)) {
			return;
		}
		this.dropAll(this.inventory);
		for (ExtraSlots slots : FabricLoader.getInstance().getEntrypoints("extra_slots", ExtraSlots.class)) {
			slots.get(this).values().forEach(this::dropAll);
		}
	}

	private void dropAll(Container container) {
		for (int slot = 0; slot < container.getContainerSize(); slot++) {
			ItemStack stack = container.removeItemNoUpdate(slot);
			if (!EnchantmentHelper.has(stack, EnchantmentEffectComponents.PREVENT_EQUIPMENT_DROP)) {
				this.drop(stack, true, false);
			}
		}
	}

	/**
	 * throwRandomly and retainOwnership are ignored, and the stack just joins the level's ground
	 * list, where Minecraft spawns an item entity with motion and, if kept, its thrower.
	 */
	public ItemEntity drop(ItemStack stack, boolean throwRandomly, boolean retainOwnership) {
		if (stack.isEmpty()) {
			return null;
		}
		ItemEntity entity = new ItemEntity(stack);
		this.level.ground.add(entity);
		return entity;
	}

	public void addAdditionalSaveData(ValueOutput output) {
		// Health is saved as the integer 0 or 20 here; Minecraft saves the actual health as a
		// float.
		output.store("Health", Codec.INT, this.dead ? 0 : 20);
		ValueOutput items = output.child("Inventory");
		for (int slot = 0; slot < this.inventory.getContainerSize(); slot++) {
			if (!this.inventory.getItem(slot).isEmpty()) {
				items.store(String.valueOf(slot), ItemStack.CODEC, this.inventory.getItem(slot));
			}
		}
	}

	public void readAdditionalSaveData(ValueInput input) {
		this.dead = input.read("Health", Codec.INT).orElse(20) <= 0;
		ValueInput items = input.childOrEmpty("Inventory");
		for (int slot = 0; slot < this.inventory.getContainerSize(); slot++) {
			int index = slot;
			items.read(String.valueOf(slot), ItemStack.CODEC).ifPresent(stack -> this.inventory.setItem(index, stack));
		}
	}
}
