/*
 * Exercises the mod through the host example with real input: most tests start from openEditor,
 * which resets both worlds and the shared editor state, then press keys, click or drag at window
 * coordinates, or call ToolApplier directly with a hit. Results are read from the client level,
 * the server level, the editor state, the lines of the last ImGui frame and the boxes
 * LevelRenderer recorded. serverDiffers ticks once and compares the server level with the client's
 * blocks, so zero means the client's edits reached the server; tests with more queued changes than
 * one tick places tick first.
 */
package com.BriteLix.Vertexeditor;

import static com.BriteLix.Vertexeditor.TestHost.buttonDown;
import static com.BriteLix.Vertexeditor.TestHost.buttonUp;
import static com.BriteLix.Vertexeditor.TestHost.click;
import static com.BriteLix.Vertexeditor.TestHost.clickWidget;
import static com.BriteLix.Vertexeditor.TestHost.host;
import static com.BriteLix.Vertexeditor.TestHost.mc;
import static com.BriteLix.Vertexeditor.TestHost.moveTo;
import static com.BriteLix.Vertexeditor.TestHost.openEditor;
import static com.BriteLix.Vertexeditor.TestHost.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BriteLix.Vertexeditor.client.EditorCursorPick;
import com.BriteLix.Vertexeditor.client.EditorInputHandler;
import com.BriteLix.Vertexeditor.client.EditorKeybinds;
import com.BriteLix.Vertexeditor.editor.EditorTool;
import com.BriteLix.Vertexeditor.editor.EditorToolParams;
import com.BriteLix.Vertexeditor.editor.ToolApplier;
import com.BriteLix.Vertexeditor.editor.WorldEditorState;
import com.BriteLix.Vertexeditor.network.BlockChangesPacket;
import com.BriteLix.Vertexeditor.network.NetworkHandler;

import imgui.ImGui;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** One test for each job of the mod, through the host example as a user drives it. */
class JobsTest {
    /**
     * Default state of the same block that reset makes the brush block; used for hand-made
     * clipboards and packets.
     */
    private static final BlockState STONE = Blocks.f_50069_.m_49966_();

    private static Level client() throws Exception {
        return mc().f_91073_;
    }

    /**
     * A hit on the top face at that face's centre, as if the cursor picked the block from above:
     * pos (0,6,0) gives location (0.5,7.0,0.5) with face UP.
     */
    private static BlockHitResult hitAt(BlockPos pos) {
        return new BlockHitResult(Vec3.m_82512_(pos).m_82520_(0, 0.5, 0), Direction.UP, pos, false);
    }

    /** Lets the server take what the client sent; then how many positions the two worlds differ at. */
    private static int serverDiffers() throws Exception {
        // One tick lets the server place what was queued; more changes than one tick's share would
        // still differ here, so the large-stroke test ticks on its own first.
        host().tick();
        return TestHost.changed(host().serverLevel, client().copyBlocks());
    }

    private static String frame() {
        return String.join("\n", ImGui.lastFrame());
    }

    @Test
    void loadRegistersTheChannelForBlockChanges() throws Exception {
        // Only the host is built: a packet sent through the channel and one tick must put the
        // block on the server, which needs the channel registered at load and the handler's queue
        // applied.
        host();
        BlockPos pos = new BlockPos(-20, 12, -20);
        NetworkHandler.CHANNEL.sendToServer(new BlockChangesPacket(List.of(new BlockChangesPacket.BlockChange(pos, STONE))));
        host().tick();
        assertEquals(STONE, host().serverLevel.m_8055_(pos));
    }

    @Test
    void sixKeysAreRegisteredAndNamedInTheLangFile() throws Exception {
        List<KeyMapping> keys = host().modKeys;
        // The six mod keys, in registration order.
        assertEquals(List.of(GLFW.GLFW_KEY_RIGHT_SHIFT, GLFW.GLFW_KEY_C, GLFW.GLFW_KEY_V, GLFW.GLFW_KEY_X, GLFW.GLFW_KEY_Z, GLFW.GLFW_KEY_Y),
                keys.stream().map(KeyMapping::getKey).toList());
        for (KeyMapping k : keys) {
            // A translation equal to its key means the lang file has no entry, so each key name
            // must translate to something else, and the translated category must differ from the
            // raw category constant.
            assertNotEquals(k.getName(), I18n.m_118938_(k.getName()));
            assertNotEquals(EditorKeybinds.CATEGORY, I18n.m_118938_(k.getCategory()));
        }
    }

    @Test
    void rightShiftOpensTheEditorAsSpectatorAndClosesItBack() throws Exception {
        WorldEditorState state = openEditor();
        long window = host().window;
        assertTrue(state.isEditorOpen());
        // Opening makes the server player a spectator and the client player weightless, frees the
        // cursor and draws the Tools window; the asserts after the second press check each is
        // undone.
        assertEquals(GameType.SPECTATOR, host().serverPlayer.gameMode);
        assertTrue(mc().f_91074_.isNoGravity());
        assertEquals(GLFW.GLFW_CURSOR_NORMAL, GLFW.glfwGetInputMode(window, GLFW.GLFW_CURSOR));
        assertTrue(frame().contains("window \"Tools\""));

        press("Shift_R");
        assertFalse(state.isEditorOpen());
        assertEquals("", frame(), "the closed editor draws no panel");
        assertEquals(GameType.CREATIVE, host().serverPlayer.gameMode);
        assertFalse(mc().f_91074_.isNoGravity());
        assertEquals(GLFW.GLFW_CURSOR_DISABLED, GLFW.glfwGetInputMode(window, GLFW.GLFW_CURSOR));
        assertFalse(host().chat("Set own game mode to Spectator Mode"));
        assertTrue(host().chat("Set own game mode to Creative Mode"));
        // Clears what earlier typing handed to the game's own char callback, so the check sees
        // only this letter.
        TestHost.GAME_TYPED.setLength(0);
        TestHost.type("t");
        assertEquals("t", TestHost.GAME_TYPED.toString(), "with the editor closed, the game gets what is typed");

        // A player already in spectator before opening stays in spectator after closing; the last
        // command puts creative back, since reset does not touch the game mode.
        mc().f_91074_.f_108617_.m_246623_("gamemode spectator");
        press("Shift_R");
        press("Shift_R");
        assertEquals(GameType.SPECTATOR, host().serverPlayer.gameMode, "a player who was spectator stays so");
        mc().f_91074_.f_108617_.m_246623_("gamemode creative");
    }

    @Test
    void keysMoveTheCameraDragTurnsItAndTheWheelZooms() throws Exception {
        openEditor();
        moveTo(640, 360);
        Vec3 start = mc().f_91074_.m_20182_();
        // Reset leaves yaw 0 and pitch 50, so the view faces +Z and downward; moving forward
        // raises Z and lowers Y.
        press("w");
        Vec3 forward = mc().f_91074_.m_20182_();
        assertTrue(forward.f_82481_ > start.f_82481_ && forward.f_82480_ < start.f_82480_, forward + " from " + start);
        press("space");
        assertTrue(mc().f_91074_.m_20182_().f_82480_ > forward.f_82480_);

        // Button 1 is the left button; a 100-pixel drag to the right turns the yaw from 0 to 12
        // degrees and leaves the pitch at 50.
        buttonDown(1);
        moveTo(740, 360);
        buttonUp(1);
        // The event starts from angles 0,0, so the 12 and 50 read back are what the editor's
        // camera sets.
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(0, 0);
        MinecraftForge.EVENT_BUS.post(angles);
        assertEquals(12f, angles.getYaw(), 0.01f);
        assertEquals(50f, angles.getPitch(), 0.01f);

        // One wheel notch narrows the field of view from 70 to 66 degrees.
        MinecraftForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(1));
        ViewportEvent.ComputeFov fov = new ViewportEvent.ComputeFov(70);
        MinecraftForge.EVENT_BUS.post(fov);
        assertEquals(66, fov.getFOV(), 1e-9);
    }

    @Test
    void overlayShowsEveryToolTranslatedAndThePickerFindsBlocks() throws Exception {
        WorldEditorState state = openEditor();
        // A palette entry and a one-record clipboard give the panels something to show; the loop
        // checks the clipboard preview image in every frame.
        state.getToolParams().getPalette(EditorTool.SURFACE_PAINTER).add(Blocks.f_50493_);
        state.setClipboard(List.of(new WorldEditorState.BlockStateRecord(new BlockPos(0, 6, 0), STONE)));
        for (EditorTool tool : EditorTool.values()) {
            state.setCurrentTool(tool);
            host().tick();
            // The tick first puts the new tool's panel in the frame; hovering the icon and ticking
            // again puts its tooltip in the next frame.
            int[] icon = TestHost.widget("imageButton \"" + tool.name() + "\" = texture ");
            moveTo(icon[0], icon[1]);
            host().tick();
            assertTrue(frame().contains("tooltip \"" + I18n.m_118938_(tool.getTranslationKey()) + " / " + I18n.m_118938_(tool.getDescriptionKey())), frame());
            // No raw translation key with any of these prefixes may appear in the frame.
            assertFalse(frame().matches("(?s).*\\b(gui|tool|shape|curve|compare)\\.vertexeditor\\..*"), frame());
            // Twelve icon buttons in every frame, whichever tool is current.
            assertEquals(12, frame().split("imageButton").length - 1);
            assertTrue(frame().contains("image = texture"), "clipboard preview");
        }
        assertTrue(mc().m_91289_().blocksDrawn > 0);

        clickWidget("imageButton \"BRUSH\"");
        assertEquals(EditorTool.BRUSH, state.getCurrentTool());
        // The block picker: open it, type into the empty search field, see the list filtered to
        // dirt only, and pick it as the brush block.
        clickWidget("button \"Block: minecraft:stone\"");
        clickWidget("input \"\"");
        TestHost.type("dirt");
        assertTrue(frame().contains("invisibleButton \"minecraft:dirt\""), frame());
        assertFalse(frame().contains("invisibleButton \"minecraft:stone\""), frame());
        clickWidget("invisibleButton \"minecraft:dirt\"");
        assertEquals(Blocks.f_50493_, state.getToolParams().getBrushBlock());
    }

    @Test
    void rightMouseAppliesEachToolAtTheCursorAsOneUndoStep() throws Exception {
        WorldEditorState state = openEditor();
        Map<BlockPos, BlockState> untouched = client().copyBlocks();
        // Button 3 is the right button, and after reset the current tool is the brush.
        click(3, 640, 360);
        assertTrue(TestHost.changed(client(), untouched) > 0, "the right mouse applied the brush");
        assertTrue(state.canUndo());

        EditorToolParams params = state.getToolParams();
        // Palettes and a small filler radius so every tool in the list has something to place.
        params.getPalette(EditorTool.SURFACE_PAINTER).add(Blocks.f_50493_);
        params.getPalette(EditorTool.WALL_BUILDER).add(Blocks.f_50069_);
        params.setFillerRadius(3);
        for (EditorTool tool : List.of(EditorTool.BRUSH, EditorTool.SMOOTH_TERRAIN, EditorTool.ERASER, EditorTool.BLOCK_FILLER,
                EditorTool.SURFACE_PAINTER, EditorTool.WALL_BUILDER, EditorTool.FLATTEN, EditorTool.SHATTER, EditorTool.EXTRUDE)) {
            state.setCurrentTool(tool);
            // Empties the undo history so the pops below count only this tool's steps.
            while (state.popUndo() != null) { }
            Map<BlockPos, BlockState> before = client().copyBlocks();
            BlockHitResult hit = EditorCursorPick.getCursorBlockHit();
            assertNotNull(hit, tool.name());
            // Two applications inside one begin and end pair must leave exactly one undo step.
            state.beginUndoStroke();
            ToolApplier.applyIfNeeded(client(), state, hit);
            ToolApplier.applyIfNeeded(client(), state, hit);
            state.endUndoStroke();
            assertTrue(TestHost.changed(client(), before) > 0, tool + " changed nothing");
            assertNotNull(state.popUndo(), tool.name());
            assertNull(state.popUndo(), tool + " left more than one undo step");
        }
    }

    @Test
    void pathPointsAreAddedSelectedDraggedAndPlacedOrCleared() throws Exception {
        WorldEditorState state = openEditor();
        clickWidget("imageButton \"PATH_TRACING\"");
        // Three right clicks at three cursor spots add three points; the left click back on the
        // first spot selects point 0.
        click(3, 640, 360);
        click(3, 560, 360);
        click(3, 720, 420);
        assertEquals(3, state.getPathTracingPoints().size());
        BlockPos first = state.getPathTracingPoints().get(0);

        click(1, 640, 360);
        assertEquals(0, state.getSelectedPathPointIndex());
        // Dragging a handle of the selected point must move it ten blocks, summed over the axes.
        buttonDown(1);
        moveTo(720, 280);
        buttonUp(1);
        BlockPos moved = state.getPathTracingPoints().get(0);
        assertEquals(10, Math.abs(moved.m_123341_() - first.m_123341_()) + Math.abs(moved.m_123342_() - first.m_123342_())
                + Math.abs(moved.m_123343_() - first.m_123343_()), "a handle drag moves the point ten blocks along one axis");

        Map<BlockPos, BlockState> before = client().copyBlocks();
        // Applying places blocks, empties the point list and records an undo step; Clear path
        // empties the list without placing anything.
        clickWidget("button \"Apply path\"");
        assertTrue(TestHost.changed(client(), before) > 0);
        assertTrue(state.getPathTracingPoints().isEmpty());
        assertTrue(state.canUndo());

        click(3, 640, 360);
        clickWidget("button \"Clear path\"");
        assertTrue(state.getPathTracingPoints().isEmpty());
    }

    @Test
    void magicBrushSelectsConnectedBlocksAndSelectionAccumulatesColumns() throws Exception {
        WorldEditorState state = openEditor();
        // More than one block is selected, and each has the same state as the clicked block.
        state.setCurrentTool(EditorTool.MAGIC_BRUSH);
        moveTo(640, 360);
        BlockHitResult hit = EditorCursorPick.getCursorBlockHit();
        click(3, 640, 360);
        Set<BlockPos> selected = state.getMagicBrushSelected();
        assertTrue(selected.size() > 1, "connected blocks of the clicked kind");
        BlockState kind = client().m_8055_(hit.m_82425_());
        for (BlockPos p : selected) assertEquals(kind, client().m_8055_(p));

        state.clearMagicBrushSelected();
        state.setCurrentTool(EditorTool.SELECTION);
        // Two selection applications twenty blocks apart: the second keeps every block of the
        // first and adds more.
        ToolApplier.applyIfNeeded(client(), state, hitAt(new BlockPos(-10, 6, -10)));
        Set<BlockPos> once = Set.copyOf(state.getMagicBrushSelected());
        ToolApplier.applyIfNeeded(client(), state, hitAt(new BlockPos(10, 6, -10)));
        assertTrue(state.getMagicBrushSelected().containsAll(once));
        assertTrue(state.getMagicBrushSelected().size() > once.size());
        // A tick so the last frame lists the Clear selection button, which clickWidget looks up
        // there.
        host().tick();
        clickWidget("button \"Clear selection\"");
        assertTrue(state.getMagicBrushSelected().isEmpty());
    }

    @Test
    void deleteEmptiesTheSelectedBlocksAsOneUndoStepOnBothSides() throws Exception {
        WorldEditorState state = openEditor();
        state.setCurrentTool(EditorTool.SELECTION);
        click(3, 640, 360);
        Set<BlockPos> selected = Set.copyOf(state.getMagicBrushSelected());
        assertTrue(selected.size() > 10);
        // Delete empties each selected block, clears both the block set and the selection box,
        // leaves one undo step, and the server matches after a tick.
        press("Delete");
        for (BlockPos p : selected) assertTrue(client().m_8055_(p).m_60795_(), p.toString());
        assertTrue(state.getMagicBrushSelected().isEmpty());
        assertFalse(state.hasSelection());
        assertNotNull(state.popUndo());
        assertNull(state.popUndo());
        assertEquals(0, serverDiffers());
    }

    @Test
    void copyCutAndPasteWhereTheGizmoWasDragged() throws Exception {
        WorldEditorState state = openEditor();
        state.setCurrentTool(EditorTool.SELECTION);
        click(3, 640, 360);
        press("ctrl", "c");
        List<WorldEditorState.BlockStateRecord> clip = List.copyOf(state.getClipboard());
        BlockPos lo = state.getSelectionMin(), hi = state.getSelectionMax();
        // Copy keeps one record per position of the selection box: a box from (0,4,0) to (2,5,2)
        // gives 3*2*3 = 18 records.
        assertEquals((hi.m_123341_() - lo.m_123341_() + 1) * (hi.m_123342_() - lo.m_123342_() + 1) * (hi.m_123343_() - lo.m_123343_() + 1), clip.size());
        press("ctrl", "x");
        // Cut empties each copied position, and the server matches after a tick.
        for (WorldEditorState.BlockStateRecord r : clip) assertTrue(client().m_8055_(r.pos()).m_60795_());
        assertEquals(0, serverDiffers());

        press("ctrl", "v");
        assertTrue(state.isPastePreviewActive());
        // Put the camera twelve blocks back from the middle of the gizmo's X arrow, looking at it.
        Vec3 arrow = EditorInputHandler.getGizmoCenter(state).m_82520_(4, 0, 0);
        double pitch = Math.toRadians(50);
        // Yaw 0 faces +Z and pitch 50 looks down, so stepping 12 blocks back along the view means
        // 12*cos(50°) ≈ 7.71 toward -Z and 12*sin(50°) ≈ 9.19 up; subtracting 1.62 puts the eyes,
        // not the feet, there, so the window's middle looks at the arrow.
        mc().f_91074_.setPos(arrow.m_82520_(0, 12 * Math.sin(pitch) - 1.62, -12 * Math.cos(pitch)));
        moveTo(640, 360);
        buttonDown(1);
        // An 80-pixel drag along the arrow moves the paste 10 blocks in X.
        moveTo(720, 360);
        buttonUp(1);
        assertEquals(new BlockPos(10, 0, 0), state.getPastePreviewOffset());
        // Return places the clipboard at the dragged spot and ends the preview.
        press("Return");
        assertFalse(state.isPastePreviewActive());
        for (WorldEditorState.BlockStateRecord r : clip) assertEquals(r.state(), client().m_8055_(r.pos().m_7918_(10, 0, 0)));
        assertEquals(0, serverDiffers());
    }

    @Test
    void ctrlZUndoesAStrokeAndCtrlYRedoesIt() throws Exception {
        openEditor();
        Map<BlockPos, BlockState> start = client().copyBlocks();
        click(3, 640, 360);
        Map<BlockPos, BlockState> stroke = client().copyBlocks();
        assertTrue(TestHost.changed(client(), start) > 0);
        // Undo brings back the blocks from before the stroke and redo those after it, on both
        // client and server.
        press("ctrl", "z");
        assertEquals(0, TestHost.changed(client(), start));
        assertEquals(0, serverDiffers());
        press("ctrl", "y");
        assertEquals(0, TestHost.changed(client(), stroke));
        assertEquals(0, serverDiffers());
    }

    @Test
    void aStrokeOfMoreThan4096BlocksReachesTheServer2000ATick() throws Exception {
        WorldEditorState state = openEditor();
        // A radius-11 brush in open air at y 40 changes more positions than one 4096-change packet
        // holds.
        state.getToolParams().setBrushRadius(11);
        Map<BlockPos, BlockState> server = host().serverLevel.copyBlocks();
        ToolApplier.applyIfNeeded(client(), state, hitAt(new BlockPos(0, 40, 0)));
        int stroke = TestHost.changed(client(), server);
        assertTrue(stroke > 4096, "a stroke in the air changes every position: " + stroke);
        // The server places at most 2000 a tick: a stroke of 5000 would show 2000, 4000 and then
        // 5000 after the three ticks.
        for (int tick = 1; tick <= 3; tick++) {
            host().tick();
            assertEquals(Math.min(stroke, 2000 * tick), TestHost.changed(host().serverLevel, server));
        }
        assertEquals(0, serverDiffers());
    }

    @Test
    void previewsOutlineTheSelectionToolBlocksPathAndPasteWithinReach() throws Exception {
        WorldEditorState state = openEditor();
        // Corners given high first; the yellow box still runs from the low corner to the high one
        // plus one.
        state.setSelection(new BlockPos(3, 6, 2), new BlockPos(-1, 4, -2));
        state.setCurrentTool(EditorTool.EXTRUDE);
        host().tick();
        assertTrue(boxes(1, 1, 0).contains(new LevelRenderer.Box(-1, 4, -2, 4, 7, 3, 1, 1, 0)));
        BlockHitResult hit = EditorCursorPick.getCursorBlockHit();
        // One green box per extrude block, so each of them lies within reach here.
        assertEquals(ToolApplier.computeExtrudeBlocks(client(), hit.m_82425_(), state.getToolParams()).size(), boxes(0, 1, 0).size());

        state.setCurrentTool(EditorTool.PATH_TRACING);
        ToolApplier.applyIfNeeded(client(), state, hitAt(new BlockPos(0, 6, 0)));
        ToolApplier.applyIfNeeded(client(), state, hitAt(new BlockPos(6, 6, 0)));
        state.setSelectedPathPointIndex(1);
        host().tick();
        // Two orange boxes for the two points; the only red box is the X arrow on point 1 at
        // (6,6,0), reaching 6.5 blocks out from its centre.
        assertEquals(2, boxes(1, 0.5f, 0).size());
        assertEquals(ToolApplier.computePathTracingPreviewBlocks(client(), state).size(), boxes(0.5f, 0.5f, 1).size());
        assertEquals(List.of(new LevelRenderer.Box(6.5, 6.45, 0.45, 13, 6.55, 0.55, 1, 0, 0)), boxes(1, 0, 0));

        state.setClipboard(List.of(new WorldEditorState.BlockStateRecord(new BlockPos(0, 0, 0), STONE),
                new WorldEditorState.BlockStateRecord(new BlockPos(1, 0, 0), Blocks.f_50016_.m_49966_())));
        state.setPasteAnchor(new BlockPos(2, 7, 2));
        state.setPastePreviewOffset(new BlockPos(0, 0, 3));
        state.setPastePreviewActive(true);
        state.setCurrentTool(EditorTool.BRUSH);
        host().tick();
        // Anchor (2,7,2) plus offset (0,0,3) puts the stone record at (2,7,5); the second record's
        // state is skipped as empty, leaving one magenta box.
        assertEquals(List.of(new LevelRenderer.Box(2, 7, 5, 3, 8, 6, 1, 0, 1)), boxes(1, 0, 1));
        // With the brush current no green extrude or filler boxes are drawn, so these three are
        // the paste gizmo's axes.
        assertEquals(3, boxes(1, 0, 0).size() + boxes(0, 1, 0).size() + boxes(0, 0, 1).size());

        state.setPastePreviewActive(false);
        // About 200 blocks from (0,6,0), past the 128-block reach.
        mc().f_91074_.setPos(new Vec3(0.5, 16, -200));
        Map<BlockPos, BlockState> before = client().copyBlocks();
        ToolApplier.applyIfNeeded(client(), state, hitAt(new BlockPos(0, 6, 0)));
        assertEquals(0, TestHost.changed(client(), before), "a click beyond the reach changes nothing");
    }

    /**
     * Exact float compares hold because every channel used here is 0, 0.5 or 1.
     */
    private static List<LevelRenderer.Box> boxes(float r, float g, float b) {
        return LevelRenderer.BOXES_DRAWN.stream().filter(x -> x.r() == r && x.g() == g && x.b() == b).toList();
    }
}
