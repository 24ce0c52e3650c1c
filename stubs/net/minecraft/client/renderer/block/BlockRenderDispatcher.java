// Stand-in for Minecraft's BlockRenderDispatcher: draws no block but counts them.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

public class BlockRenderDispatcher {
    public int blocksDrawn;

    public void renderSingleBlock(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay,
                                  ModelData data, RenderType type) {
        // Only counts; Minecraft's dispatcher renders the block's model into the buffers.
        blocksDrawn++;
    }
}
