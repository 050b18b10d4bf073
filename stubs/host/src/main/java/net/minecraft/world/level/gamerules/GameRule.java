// Stand-in for Minecraft's GameRule: a name and a default value.
package net.minecraft.world.level.gamerules;

public record GameRule<T>(String id, T defaultValue) {
}
