// Stand-in for the Trinkets API's TrinketAttachment: a player's slot groups, ring (2 slots) and
// necklace (1).
package eu.pb4.trinkets.api;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TrinketAttachment {
	private final Map<String, TrinketInventory> inventories = new LinkedHashMap<>();

	TrinketAttachment() {
		this.inventories.put("ring", new TrinketInventory(2));
		this.inventories.put("necklace", new TrinketInventory(1));
	}

	public Map<String, TrinketInventory> getInventories() {
		return this.inventories;
	}

	public TrinketInventory getInventory(String id) {
		return this.inventories.get(id);
	}
}
