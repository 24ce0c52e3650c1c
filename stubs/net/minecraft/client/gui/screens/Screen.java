// Stand-in for Minecraft's Screen: an open menu, of which the host opens none.
package net.minecraft.client.gui.screens;

public class Screen { }
