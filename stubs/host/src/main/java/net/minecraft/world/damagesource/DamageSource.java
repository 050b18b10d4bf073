// Stand-in for Minecraft's DamageSource: the console's kill has no other source.
package net.minecraft.world.damagesource;

public class DamageSource {
}
