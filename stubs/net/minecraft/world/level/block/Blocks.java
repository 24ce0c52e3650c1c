// Stand-in for Minecraft's Blocks: the blocks the mod names and those the host's world needs.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public final class Blocks {
    /** Every block by its id, in registration order, and every state by its id (its index). */
    public static final Map<ResourceLocation, Block> REGISTRY = new LinkedHashMap<>();
    static final List<BlockState> STATE_IDS = new ArrayList<>();

    public static final Block f_50016_ = new Block("air", true, true, false, RenderShape.INVISIBLE);
    public static final Block f_50069_ = new Block("stone", false, false, false, RenderShape.MODEL);
    public static final Block f_50440_ = new Block("grass_block", false, false, false, RenderShape.MODEL);
    public static final Block f_50493_ = new Block("dirt", false, false, false, RenderShape.MODEL);
    /** The block that the clipboard preview leaves out. */
    public static final Block f_50454_ = new Block("barrier", false, false, false, RenderShape.INVISIBLE);
    public static final Block f_49990_ = new Block("water", false, true, true, RenderShape.INVISIBLE);
    /** A replaceable plant. */
    public static final Block f_50034_ = new Block("grass", false, true, false, RenderShape.MODEL);
}
