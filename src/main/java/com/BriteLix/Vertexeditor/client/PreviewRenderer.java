/*
 * Draws line-box outlines once a frame, at the stage after translucent blocks, and only while the
 * editor state says the editor is open. Every box goes through one line consumer under a
 * camera-relative translation that is pushed first and popped last, and the buffer is flushed
 * before returning. Block sets come from the editor state and from ToolApplier's preview
 * computations, with the cursor pick deciding where the extrude and filler previews sit. Per-block
 * outlines are dropped beyond MAX_PLACE_DISTANCE from the player, while the selection box and the
 * axis gizmos are drawn at any distance.
 */
package com.BriteLix.Vertexeditor.client;

import com.BriteLix.Vertexeditor.editor.EditorTool;
import com.BriteLix.Vertexeditor.editor.EditorToolParams;
import com.BriteLix.Vertexeditor.editor.ToolApplier;
import com.BriteLix.Vertexeditor.editor.WorldEditorState;
import com.BriteLix.Vertexeditor.editor.WorldEditorStateHolder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * While the editor is open, outlines what the editor computes for preview: the selection, the
 * current tool's blocks under the cursor, the path points and the paste preview with its gizmo.
 */
@Mod.EventBusSubscriber(modid = "vertexeditor", value = Dist.CLIENT)
public class PreviewRenderer {

    /**
     * How far from the player the cursor reaches and a tool may apply, in blocks. Nothing farther
     * is outlined.
     */
    private static final double MAX_PLACE_DISTANCE = 128.0;

    public static double getMaxPlaceDistance() {
        return MAX_PLACE_DISTANCE;
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The event fires for several stages each frame; without this check every box would be
        // drawn once per stage.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft mc = Minecraft.m_91087_();
        // Before a world is loaded the level or the player can be null, and both are read below.
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        WorldEditorState state = WorldEditorStateHolder.get();
        if (!state.isEditorOpen()) return;

        Level level = mc.f_91073_;
        Vec3 player = mc.f_91074_.m_20182_();
        Vec3 cam = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        // Every box of this pass goes to this one consumer, so the single flush at the end draws
        // them all.
        VertexConsumer lines = buffers.m_6299_(RenderType.m_110504_());
        // Boxes are given in world coordinates; the pose moves them relative to the camera.
        pose.m_85836_();
        pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);

        if (state.hasSelection()) {
            // The corners may arrive in any order, so each axis takes the smaller value as the low
            // side and the larger plus one as the high side, covering whole blocks: corners
            // (3,6,2) and (-1,4,-2) give a yellow box from (-1,4,-2) to (4,7,3).
            BlockPos a = state.getSelectionMin(), b = state.getSelectionMax();
            LevelRenderer.m_109608_(pose, lines,
                    Math.min(a.m_123341_(), b.m_123341_()), Math.min(a.m_123342_(), b.m_123342_()), Math.min(a.m_123343_(), b.m_123343_()),
                    Math.max(a.m_123341_(), b.m_123341_()) + 1, Math.max(a.m_123342_(), b.m_123342_()) + 1, Math.max(a.m_123343_(), b.m_123343_()) + 1,
                    1f, 1f, 0f, 1f);
        }
        for (BlockPos p : state.getMagicBrushSelected()) {
            outline(pose, lines, player, p, 0f, 1f, 1f);
        }

        EditorToolParams params = state.getToolParams();
        // Null when the cursor picks no block; the extrude and filler previews need it, the path
        // preview does not.
        BlockHitResult hit = EditorCursorPick.getCursorBlockHit();
        if (hit != null && state.getCurrentTool() == EditorTool.EXTRUDE) {
            for (BlockPos p : ToolApplier.computeExtrudeBlocks(level, hit.m_82425_(), params)) {
                outline(pose, lines, player, p, 0f, 1f, 0f);
            }
        }
        if (hit != null && state.getCurrentTool() == EditorTool.BLOCK_FILLER) {
            // Unlike extrude, which gets the hit block's position and all params, the filler gets
            // the whole hit but only its radius.
            for (BlockPos p : ToolApplier.computeBlockFillerBlocks(level, hit, params.getFillerRadius())) {
                outline(pose, lines, player, p, 0f, 1f, 0f);
            }
        }
        if (state.getCurrentTool() == EditorTool.PATH_TRACING) {
            // Preview blocks are drawn before the points, so a point lying on a preview block
            // carries both a light blue and an orange box.
            for (BlockPos p : ToolApplier.computePathTracingPreviewBlocks(level, state)) {
                outline(pose, lines, player, p, 0.5f, 0.5f, 1f);
            }
            List<BlockPos> points = state.getPathTracingPoints();
            for (BlockPos p : points) {
                outline(pose, lines, player, p, 1f, 0.5f, 0f);
            }
            int selected = state.getSelectedPathPointIndex();
            // An index outside the list draws no handles, and get below would fail without this
            // check.
            if (selected >= 0 && selected < points.size()) {
                // The same handles that EditorInputHandler picks: 6.5 blocks from the block centre.
                drawAxes(pose, lines, Vec3.m_82512_(points.get(selected)), 6.5);
            }
        }

        if (state.isPastePreviewActive() && !state.getClipboard().isEmpty()) {
            // Placed as pasteAt places them: relative to the first record, at anchor plus offset.
            BlockPos anchor = state.getPasteAnchor().m_121955_(state.getPastePreviewOffset());
            // Each record is placed by its offset from the first: with records at (0,0,0) and
            // (1,0,0), anchor (2,7,2) and offset (0,0,3), they land at (2,7,5) and (3,7,5).
            BlockPos first = state.getClipboard().get(0).pos();
            for (WorldEditorState.BlockStateRecord rec : state.getClipboard()) {
                // Records with an empty state get no outline, so only the blocks a paste would
                // place are boxed.
                if (rec.state().m_60795_()) continue;
                outline(pose, lines, player, anchor.m_121955_(rec.pos().m_121996_(first)), 1f, 0f, 1f);
            }
            drawAxes(pose, lines, EditorInputHandler.getGizmoCenter(state), 8.0);
        }

        // Pops the push made before the translation, leaving the event's pose stack as it came.
        pose.m_85849_();
        buffers.m_109911_();
    }

    private static void outline(PoseStack pose, VertexConsumer lines, Vec3 player, BlockPos p, float r, float g, float b) {
        // Measured from the player's position to the block centre: a centre 128.1 blocks away is
        // skipped, one at exactly 128 is drawn.
        if (player.m_82554_(Vec3.m_82512_(p)) > MAX_PLACE_DISTANCE) return;
        LevelRenderer.m_109608_(pose, lines, p.m_123341_(), p.m_123342_(), p.m_123343_(),
                p.m_123341_() + 1, p.m_123342_() + 1, p.m_123343_() + 1, r, g, b, 1f);
    }

    /** Three thin boxes from the centre along +X (red), +Y (green) and +Z (blue). */
    private static void drawAxes(PoseStack pose, VertexConsumer lines, Vec3 c, double len) {
        // Half the thickness, so each arrow is 0.1 blocks across and starts at the centre. For
        // centre (6.5,6.5,0.5) and length 6.5, the X arrow spans (6.5,6.45,0.45) to
        // (13,6.55,0.55).
        double t = 0.05;
        LevelRenderer.m_109608_(pose, lines, c.f_82479_, c.f_82480_ - t, c.f_82481_ - t, c.f_82479_ + len, c.f_82480_ + t, c.f_82481_ + t, 1f, 0f, 0f, 1f);
        LevelRenderer.m_109608_(pose, lines, c.f_82479_ - t, c.f_82480_, c.f_82481_ - t, c.f_82479_ + t, c.f_82480_ + len, c.f_82481_ + t, 0f, 1f, 0f, 1f);
        LevelRenderer.m_109608_(pose, lines, c.f_82479_ - t, c.f_82480_ - t, c.f_82481_, c.f_82479_ + t, c.f_82480_ + t, c.f_82481_ + len, 0f, 0f, 1f, 1f);
    }
}
