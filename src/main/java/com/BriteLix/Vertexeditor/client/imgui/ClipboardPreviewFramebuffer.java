/*
 * Renders the clipboard's block states into a lazily created 256x256 off-screen target, exposed
 * through getTextureId. The camera is orthographic, placed on the diagonal and centred on the
 * clipboard's bounding box. renderClipboard saves the current projection, model-view and vertex
 * sorting, draws each kept block through the block render dispatcher, flushes the buffers and then
 * restores that state. Large clipboards are thinned: above 2500 records only blocks with a
 * neighbouring position outside the clipboard are kept, and a position hash then keeps about one
 * in step of those, so the count drawn stays near MAX_BLOCKS.
 */
package com.BriteLix.Vertexeditor.client.imgui;

import com.BriteLix.Vertexeditor.editor.WorldEditorState;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.ChunkRenderTypeSet;
import net.minecraftforge.client.model.data.ModelData;

import org.joml.Matrix4f;

/**
 * FBO dédié : rend les blocs du presse-papier en vue isométrique orthographique.
 */
public final class ClipboardPreviewFramebuffer {

    private static final int FBO_SIZE = 256;
    /** Limite le nombre de blocs rendus. */
    private static final int MAX_BLOCKS = 8000;

    /**
     * Null until ensureCreated runs and again after release, which is why getTextureId and release
     * check it.
     */
    private static RenderTarget target;

    public static void ensureCreated() {
        if (target != null) return;
        target = new TextureTarget(FBO_SIZE, FBO_SIZE, true, Minecraft.f_91002_);
        target.m_83931_(0.18f, 0.18f, 0.22f, 1f);
    }

    /** Rend tous les blocs du presse-papier dans le FBO. */
    public static void renderClipboard(List<WorldEditorState.BlockStateRecord> clip) {
        if (clip == null || clip.isEmpty()) return;
        ensureCreated();
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.m_91289_() == null) return;

        // The bounding box is seeded from the first record, which is safe because empty lists
        // returned above.
        int minX = clip.get(0).pos().m_123341_(), minY = clip.get(0).pos().m_123342_(), minZ = clip.get(0).pos().m_123343_();
        int maxX = minX, maxY = minY, maxZ = minZ;
        for (WorldEditorState.BlockStateRecord rec : clip) {
            BlockPos p = rec.pos();
            minX = Math.min(minX, p.m_123341_());
            minY = Math.min(minY, p.m_123342_());
            minZ = Math.min(minZ, p.m_123343_());
            maxX = Math.max(maxX, p.m_123341_());
            maxY = Math.max(maxY, p.m_123342_());
            maxZ = Math.max(maxZ, p.m_123343_());
        }
        // A block at p spans p to p + 1, hence the + 1 in the centre. Example: minX 0 and maxX 9
        // give cx = 5.
        float cx = (minX + maxX + 1) / 2f, cy = (minY + maxY + 1) / 2f, cz = (minZ + maxZ + 1) / 2f;
        // Half of the largest extent plus one block of margin, never below 1. Example: a 10x4x6
        // box gives 10 / 2 + 1 = 6, so the view spans -6 to 6.
        float half = Math.max(1f, Math.max(maxX - minX + 1, Math.max(maxY - minY + 1, maxZ - minZ + 1)) / 2f + 1f);

        // Copies are taken because the live matrices are overwritten below and must be put back
        // before GUI rendering continues.
        Matrix4f savedProj = new Matrix4f(RenderSystem.getProjectionMatrix());
        Matrix4f savedMV = new Matrix4f(RenderSystem.getModelViewMatrix());
        VertexSorting savedSorting = RenderSystem.getVertexSorting();

        target.m_83947_(true);
        target.m_83954_(Minecraft.f_91002_);
        RenderSystem.viewport(0, 0, FBO_SIZE, FBO_SIZE);
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        Matrix4f proj = new Matrix4f().setOrtho(-half, half, -half, half, -1000, 1000);
        RenderSystem.setProjectionMatrix(proj, VertexSorting.f_276633_);
        // The eye sits at (half, half, half) looking at the origin, and every block is shifted by
        // the centre, so the clipboard is seen corner-on.
        Matrix4f view = new Matrix4f().lookAt(half, half, half, 0, 0, 0, 0, 1, 0);
        RenderSystem.getModelViewMatrix().set(view);
        RenderSystem.applyModelViewMatrix();

        PoseStack pose = new PoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        BlockRenderDispatcher blockRenderer = mc.m_91289_();

        // Au-delà de 2500 blocs, seuls les blocs en bordure sont rendus.
        boolean boundaryOnly = clip.size() > 2500;
        // The position set is filled only in boundary mode, where isBoundaryBlock needs
        // constant-time neighbour lookups.
        Set<BlockPos> clipPos = new HashSet<>();
        if (boundaryOnly) {
            for (WorldEditorState.BlockStateRecord rec : clip) clipPos.add(rec.pos());
        }

        // This counting pass must apply exactly the same skips as the drawing loop, or step would
        // be computed from a different total.
        int candidateCount = 0;
        for (WorldEditorState.BlockStateRecord rec : clip) {
            BlockState state = rec.state();
            if (state.m_60795_() || state.m_60734_() == Blocks.f_50454_) continue;
            if (state.m_60799_() == RenderShape.INVISIBLE || state.m_60799_() == RenderShape.ENTITYBLOCK_ANIMATED) continue;
            if (boundaryOnly && !isBoundaryBlock(clipPos, rec.pos())) continue;
            candidateCount++;
        }
        // Example: 20000 candidates give step = ceil(20000 / 8000) = 3, so roughly a third are
        // drawn; 8000 or fewer give 1 and all are drawn.
        int step = Math.max(1, (int) Math.ceil(candidateCount / (double) MAX_BLOCKS));

        for (WorldEditorState.BlockStateRecord rec : clip) {
            BlockState state = rec.state();
            if (state.m_60795_() || state.m_60734_() == Blocks.f_50454_) continue;
            if (state.m_60799_() == RenderShape.INVISIBLE || state.m_60799_() == RenderShape.ENTITYBLOCK_ANIMATED) continue;
            if (boundaryOnly && !isBoundaryBlock(clipPos, rec.pos())) continue;
            if (step > 1 && !sampleByPos(rec.pos(), step)) continue;

            BlockPos p = rec.pos();
            pose.m_85836_();
            // Each block is pushed, moved relative to the box centre and popped, so translations
            // don't accumulate.
            pose.m_252880_(p.m_123341_() - cx, p.m_123342_() - cy, p.m_123343_() - cz);

            ChunkRenderTypeSet layers = ItemBlockRenderTypes.getRenderLayers(state);
            // States with no chunk render layers are drawn once with a fallback render type; the
            // others are drawn once for each listed render type they belong to, in the list's
            // order.
            if (layers.isEmpty()) {
                blockRenderer.renderSingleBlock(state, pose, buffers, 0x00F000F0, OverlayTexture.f_118083_, ModelData.EMPTY, ItemBlockRenderTypes.m_109282_(state));
            } else {
                for (RenderType layer : RenderType.m_110506_()) {
                    if (!layers.contains(layer)) continue;
                    blockRenderer.renderSingleBlock(state, pose, buffers, 0x00F000F0, OverlayTexture.f_118083_, ModelData.EMPTY, layer);
                }
            }
            pose.m_85849_();
        }

        // Vide tous les tampons en attente.
        buffers.m_109911_();

        // Restores the saved matrices and sorting, then hands rendering back to the target from
        // mc.m_91385_() and resets the viewport to the window size, so later drawing this frame
        // doesn't land in the 256x256 target.
        target.m_83970_();
        RenderSystem.getModelViewMatrix().set(savedMV);
        RenderSystem.applyModelViewMatrix();
        RenderSystem.setProjectionMatrix(savedProj, savedSorting);
        mc.m_91385_().m_83947_(true);
        RenderSystem.viewport(0, 0, mc.m_91268_().m_85441_(), mc.m_91268_().m_85442_());
    }

    /** Pas de cache : rendu à chaque appel. */
    public static void updateIfNeeded(List<WorldEditorState.BlockStateRecord> clip) {
        if (clip == null || clip.isEmpty()) {
            return;
        }
        // Every call re-renders the whole clipboard, and the render handler calls this on each Pre
        // GUI event while the editor is open.
        renderClipboard(clip);
    }

    /**
     * Returns 0 when no target exists yet.
     */
    public static int getTextureId() {
        return target == null ? 0 : target.m_83975_();
    }

    /**
     * Nulling the field lets ensureCreated build a fresh target on the next render.
     */
    public static void release() {
        if (target != null) {
            target.m_83930_();
            target = null;
        }
    }

    /**
     * A block counts as boundary when any of its six neighbouring positions is missing from the
     * clipboard, so fully enclosed blocks are skipped.
     */
    private static boolean isBoundaryBlock(Set<BlockPos> set, BlockPos p) {
        for (Direction d : Direction.values()) {
            if (!set.contains(p.m_121945_(d))) return true;
        }
        return false;
    }

    /**
     * Mixes the three coordinates with large multipliers, then keeps positions whose hash is
     * divisible by step. floorMod keeps the remainder in range when the product overflows to a
     * negative value. The choice depends only on position, so the same blocks are kept on every
     * frame.
     */
    private static boolean sampleByPos(BlockPos p, int step) {
        if (step <= 1) return true;
        int h = (p.m_123341_() * 73428767) ^ (p.m_123342_() * 912367) ^ (p.m_123343_() * 19349663);
        return Math.floorMod(h, step) == 0;
    }
}
