/*
 * Moves each non-empty stack in a container that the profile's rules keep out of the container and
 * passes it, with its slot index, to a sink, returning how many stacks were moved. With debug
 * logging on, every non-empty slot is logged with its verdict and reason.
 */
package com.lanralio.rarity.keep;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public final class KeepCapture {
	private KeepCapture() {
	}

	/**
	 * The profile must be non-null whenever a non-empty stack gets past the prevent-drop check in
	 * KeepRules.evaluate, because evaluate dereferences it there.
	 */
	public static int capture(ServerPlayer player, RarityKeepConfig.DimensionProfile profile, Container container, String slotLabel, CapturedStackSink sink) {
		boolean debug = RarityKeepMod.isDebug();

		int captured = 0;
		for (int slot = 0; slot < container.getContainerSize(); slot++) {
			ItemStack stack = container.getItem(slot);
			if (stack.isEmpty()) {
				continue;
			}

			KeepRules.KeepResult result = KeepRules.evaluate(profile, stack);
			if (debug) {
				RarityKeepMod.LOGGER.info(
					"[debug] death check {} in {} @{}{} -> {} => {}",
					player.getScoreboardName(),
					player.level().dimension().identifier(),
					slotLabel,
					slot,
					KeepRules.describeStack(stack),
					result.reason()
				);
			}

			if (result.keep()) {
				// Take the stack out of the container without triggering an update; one setChanged follows below.
				ItemStack removedStack = container.removeItemNoUpdate(slot);
				// An empty stack is skipped, so it neither reaches the sink nor adds to the count.
				if (!removedStack.isEmpty()) {
					sink.accept(slot, removedStack);
					captured++;
				}
			}
		}

		// The container is marked changed only once, and only if at least one stack was moved, so
		// a container that was not touched stays clean.
		if (captured > 0) {
			container.setChanged();
		}
		return captured;
	}

	@FunctionalInterface
	public interface CapturedStackSink {
		void accept(int slot, ItemStack stack);
	}
}
