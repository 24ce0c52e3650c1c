// Stand-in for Minecraft's ItemBlockRenderTypes: liquids draw translucent, the rest solid.
package net.minecraft.client.renderer;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.ChunkRenderTypeSet;

public class ItemBlockRenderTypes {
    /**
     * Only a fluid in the state makes it translucent here, while Minecraft looks each block up in
     * a table that also has cutout layers.
     */
    public static RenderType m_109282_(BlockState state) {
        return state.m_60819_().m_76178_() ? RenderType.SOLID : RenderType.TRANSLUCENT;
    }

    public static ChunkRenderTypeSet getRenderLayers(BlockState state) {
        return ChunkRenderTypeSet.of(m_109282_(state));
    }
}
