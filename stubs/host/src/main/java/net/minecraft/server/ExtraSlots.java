// Stand-in host only, no Minecraft class: how a slot mod (the Trinkets stand-in) shows its slot
// groups to the game, named by the "extra_slots" entrypoint of its fabric.mod.json. The game drops
// them at death and the console fills and lists them.
package net.minecraft.server;

import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;

public interface ExtraSlots {
	Map<String, ? extends Container> get(ServerPlayer player);
}
