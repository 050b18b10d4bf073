// Stand-in for Minecraft's ServerLevel: the server's game rules and the stacks lying on the ground.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;

public class ServerLevel extends Level {
	public final List<ItemEntity> ground = new ArrayList<>();
	private final GameRules gameRules;

	public ServerLevel(ResourceKey<Level> dimension, GameRules gameRules) {
		super(dimension);
		this.gameRules = gameRules;
	}

	public GameRules getGameRules() {
		return this.gameRules;
	}
}
