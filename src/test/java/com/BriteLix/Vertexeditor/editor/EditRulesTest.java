/*
 * Checks the history, clipboard and palette rules by calling the handlers on a small level and
 * reading blocks back. Every handler is passed the same WorldEditorState, which holds the undo and
 * redo stacks, the selection, the clipboard and the tool parameters, so the steps within one case
 * build on each other.
 */
package com.BriteLix.Vertexeditor.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The rules of undo and redo, the clipboard and the palettes. */
class EditRulesTest {
    private static final BlockState AIR = Blocks.f_50016_.m_49966_(), STONE = Blocks.f_50069_.m_49966_(), DIRT = Blocks.f_50493_.m_49966_();

    /**
     * JUnit makes a new instance for each test method, so each case starts with empty history,
     * default tools and a fresh level.
     */
    private final WorldEditorState state = new WorldEditorState();
    private final Level level = new Level(false, 0, 32, 16);

    /**
     * A history step with one record pairing pos with air, used to fill the history cheaply.
     */
    private static WorldEditorState.BlockChange change(BlockPos pos) {
        return new WorldEditorState.BlockChange(List.of(new WorldEditorState.BlockStateRecord(pos, AIR)));
    }

    @Test
    void aStrokeUndoesToTheStateBeforeItsFirstTouch() {
        BlockPos pos = new BlockPos(0, 10, 0);
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
        state.getToolParams().setBrushRadius(1);
        // Both applications fall within one stroke and so make one step: stone first, which is the
        // brush default, then dirt.
        state.beginUndoStroke();
        ToolApplier.applyIfNeeded(level, state, hit);
        state.getToolParams().setBrushBlock(Blocks.f_50493_);
        ToolApplier.applyIfNeeded(level, state, hit);
        state.endUndoStroke();
        assertEquals(DIRT, level.m_8055_(pos));
        // Undo goes back past the stone to the air that was there before the first touch, and
        // nothing is left to undo.
        UndoRedoHandler.undo(level, state);
        assertEquals(List.of(), List.copyOf(level.copyBlocks().values()), "one step back to air");
        assertFalse(state.canUndo());
        UndoRedoHandler.redo(level, state);
        assertEquals(DIRT, level.m_8055_(pos));
    }

    @Test
    void historyKeeps256StepsAndANewEditClearsRedo() {
        // 300 pushes against a cap of 256, so the oldest 44 are dropped.
        for (int i = 0; i < 300; i++) state.pushUndo(change(new BlockPos(i, 0, 0)));
        int steps = 0;
        while (state.popUndo() != null) steps++;
        assertEquals(256, steps);

        // After an undo, the step waits on the redo stack until any new push clears it.
        level.m_7731_(new BlockPos(1, 1, 1), STONE, 3);
        state.pushUndo(change(new BlockPos(1, 1, 1)));
        UndoRedoHandler.undo(level, state);
        assertTrue(state.canRedo());
        state.pushUndo(change(new BlockPos(2, 2, 2)));
        assertFalse(state.canRedo());
        assertNull(state.popRedo());
    }

    @Test
    void pasteIsRelativeToTheFirstRecordAndCutLeavesAir() {
        level.m_7731_(new BlockPos(5, 5, 5), STONE, 3);
        level.m_7731_(new BlockPos(6, 5, 5), DIRT, 3);
        // The corners are given high first, yet the stone from (5,5,5) lands at the paste target,
        // so that corner is the clipboard's first record.
        state.setSelection(new BlockPos(6, 5, 5), new BlockPos(5, 5, 5));
        ClipboardHandler.cut(level, state);
        assertEquals(AIR, level.m_8055_(new BlockPos(5, 5, 5)));
        assertEquals(AIR, level.m_8055_(new BlockPos(6, 5, 5)));
        assertEquals(2, state.getClipboard().size());

        // Dirt at (6,5,5) is (1,0,0) from the first record, so it lands at (1,10,0).
        ClipboardHandler.pasteAt(level, state, new BlockPos(0, 10, 0));
        assertEquals(STONE, level.m_8055_(new BlockPos(0, 10, 0)));
        assertEquals(DIRT, level.m_8055_(new BlockPos(1, 10, 0)));
        // Cut and paste are separate steps, and they are undone newest first.
        UndoRedoHandler.undo(level, state);
        assertEquals(AIR, level.m_8055_(new BlockPos(0, 10, 0)));
        UndoRedoHandler.undo(level, state);
        assertEquals(STONE, level.m_8055_(new BlockPos(5, 5, 5)), "undoing the cut puts the blocks back");
    }

    @Test
    void paletteDrawsByWeightAndOverridesTheToolsBlock() {
        EditorToolParams params = state.getToolParams();
        assertEquals(Blocks.f_50069_, params.getBlockFor(EditorTool.BRUSH));
        assertEquals(Blocks.f_50016_, params.getBlockFor(EditorTool.WALL_BUILDER), "no palette, no block");
        EditorToolParams.Palette palette = params.getPalette(EditorTool.BRUSH);
        // The repeated dirt is ignored, and a palette with one entry replaces the brush's stone.
        palette.add(Blocks.f_50493_);
        palette.add(Blocks.f_50493_);
        assertEquals(1, palette.entries.size());
        assertEquals(Blocks.f_50493_, params.getBlockFor(EditorTool.BRUSH));
        palette.add(Blocks.f_50440_);
        // Dirt's share is 30/40 = 0.75, which is 3000 of 4000 draws; the 2800..3200 band is about
        // seven standard deviations (√750 ≈ 27) on each side.
        palette.entries.get(0).weight = 30;
        palette.entries.get(1).weight = 10;
        int dirt = 0;
        for (int i = 0; i < 4000; i++) {
            Block b = params.getBlockFor(EditorTool.BRUSH);
            if (b == Blocks.f_50493_) dirt++;
        }
        assertTrue(dirt > 2800 && dirt < 3200, dirt + " of 4000 where 3000 is expected");
        palette.entries.get(0).weight = 0;
        palette.entries.get(1).weight = 0;
        assertEquals(Blocks.f_50493_, palette.getRandomBlock(), "no weight at all gives the first");
    }
}
