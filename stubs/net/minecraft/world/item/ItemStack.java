// Stand-in for Minecraft's ItemStack: one item of a block, for the icons drawn in the GUI.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class ItemStack {
    private final Block block;

    public ItemStack(Block block) { this.block = block; }

    @Override public String toString() { return block.toString(); }
}
