// Stand-in for Minecraft's BlockState: a block's one state and the properties the mod reads.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    private final Block block;
    private final boolean air, replaceable;
    private final FluidState fluid;
    private final RenderShape shape;

    public BlockState(Block block, boolean air, boolean replaceable, boolean liquid, RenderShape shape) {
        this.block = block;
        this.air = air;
        this.replaceable = replaceable;
        // This fluid state records only whether it is empty, not which fluid or its level.
        this.fluid = new FluidState(!liquid);
        this.shape = shape;
    }

    public Block m_60734_() { return block; }
    public boolean m_60795_() { return air; }
    public boolean m_247087_() { return replaceable; }
    public FluidState m_60819_() { return fluid; }
    public RenderShape m_60799_() { return shape; }

    @Override public String toString() { return block.toString(); }
}
