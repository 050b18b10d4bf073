// Stand-in for Minecraft's Screen: the console prints screens instead of drawing them.
package net.minecraft.client.gui.screens;

public class Screen {
}
