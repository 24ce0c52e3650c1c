// Stand-in for Minecraft's Block: a kind of block with one state, registered under its id.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final ResourceLocation id;
    private final BlockState defaultState;

    public Block(String name, boolean air, boolean replaceable, boolean liquid, RenderShape shape) {
        id = new ResourceLocation("minecraft", name);
        // Each block has exactly one state; Minecraft builds a state for every combination of a
        // block's properties.
        defaultState = new BlockState(this, air, replaceable, liquid, shape);
        Blocks.REGISTRY.put(id, this);
        Blocks.STATE_IDS.add(defaultState);
    }

    public BlockState m_49966_() { return defaultState; }

    public static int m_49956_(BlockState state) { return Blocks.STATE_IDS.indexOf(state); }

    public static BlockState m_49803_(int id) {
        return id >= 0 && id < Blocks.STATE_IDS.size() ? Blocks.STATE_IDS.get(id) : Blocks.f_50016_.m_49966_();
    }

    public ResourceLocation getId() { return id; }

    @Override public String toString() { return id.toString(); }
}
