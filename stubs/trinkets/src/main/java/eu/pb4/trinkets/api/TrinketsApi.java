// Stand-in for the Trinkets API: each player object has its own trinket slots, so a respawned
// player has empty ones. Shown to the game as its "extra_slots" entrypoint, which drops them at
// death as Trinkets does.
package eu.pb4.trinkets.api;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.ExtraSlots;
import net.minecraft.server.level.ServerPlayer;

public final class TrinketsApi implements ExtraSlots {
	private static final Map<ServerPlayer, TrinketAttachment> ATTACHMENTS = new WeakHashMap<>();

	public static synchronized TrinketAttachment getAttachment(ServerPlayer player) {
		return ATTACHMENTS.computeIfAbsent(player, key -> new TrinketAttachment());
	}

	@Override
	public Map<String, TrinketInventory> get(ServerPlayer player) {
		return getAttachment(player).getInventories();
	}
}
