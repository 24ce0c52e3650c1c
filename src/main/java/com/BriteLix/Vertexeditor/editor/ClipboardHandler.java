/*
 * Copies, cuts and pastes blocks between the level and the clipboard held in WorldEditorState.
 * Copy and cut read every position of the box spanned by the two selection corners, while cut and
 * paste write to the level and push one undo entry holding the states the affected positions had
 * before.
 */
package com.BriteLix.Vertexeditor.editor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class ClipboardHandler {
    public static void copy(Level level, WorldEditorState state) {
        if (!state.hasSelection()) {
            return;
        }
        BlockPos min = state.getSelectionMin();
        BlockPos max = state.getSelectionMax();
        // Corners may be stored in any order, so each coordinate takes the min and max of the
        // pair: corners (5,10,2) and (1,3,8) give lo (1,3,2) and hi (5,10,8).
        BlockPos lo = new BlockPos(
                Math.min(min.m_123341_(), max.m_123341_()),
                Math.min(min.m_123342_(), max.m_123342_()),
                Math.min(min.m_123343_(), max.m_123343_()));
        BlockPos hi = new BlockPos(
                Math.max(min.m_123341_(), max.m_123341_()),
                Math.max(min.m_123342_(), max.m_123342_()),
                Math.max(min.m_123343_(), max.m_123343_()));
        List<WorldEditorState.BlockStateRecord> list = new ArrayList<>();
        for (BlockPos pos : BlockPos.m_121940_(lo, hi)) {
            // One record per position in iteration order; the first record becomes the reference
            // point for pasteAt.
            list.add(new WorldEditorState.BlockStateRecord(pos.m_7949_(), level.m_8055_(pos)));
        }
        state.setClipboard(list);
    }

    public static void paste(Level level, WorldEditorState state) {
        // Without a selection the anchor falls back to the position of the first element of the
        // m_6907_ list, or to BlockPos.f_121853_ when that list is empty.
        BlockPos anchor = state.getSelectionMin() != null ? state.getSelectionMin()
                : level.m_6907_().isEmpty() ? BlockPos.f_121853_
                        : level.m_6907_().get(0).m_20183_();
        pasteAt(level, state, anchor);
    }

    public static void pasteAt(Level level, WorldEditorState state, BlockPos anchor) {
        // An empty clipboard writes nothing and pushes no undo entry.
        if (state.getClipboard().isEmpty()) {
            return;
        }
        List<WorldEditorState.BlockStateRecord> undoList = new ArrayList<>();
        BlockPos firstOrig = state.getClipboard().get(0).pos();
        for (WorldEditorState.BlockStateRecord rec : state.getClipboard()) {
            BlockPos delta = rec.pos().m_121996_(firstOrig);
            BlockPos target = anchor.m_121955_(delta);
            // Positions failing this check are skipped and left out of the undo entry; the old
            // state is recorded before it is overwritten.
            if (level.m_46739_(target)) {
                undoList.add(new WorldEditorState.BlockStateRecord(target, level.m_8055_(target)));
                level.m_7731_(target, rec.state(), 3);
            }
        }
        if (!undoList.isEmpty()) {
            state.pushUndo(new WorldEditorState.BlockChange(undoList));
        }
    }

    public static void cut(Level level, WorldEditorState state) {
        // Copies first so the clipboard holds the blocks before they are replaced; with no
        // selection both copy and cut leave everything unchanged.
        copy(level, state);
        if (!state.hasSelection()) {
            return;
        }
        BlockPos min = state.getSelectionMin();
        BlockPos max = state.getSelectionMax();
        BlockPos lo = new BlockPos(
                Math.min(min.m_123341_(), max.m_123341_()),
                Math.min(min.m_123342_(), max.m_123342_()),
                Math.min(min.m_123343_(), max.m_123343_()));
        BlockPos hi = new BlockPos(
                Math.max(min.m_123341_(), max.m_123341_()),
                Math.max(min.m_123342_(), max.m_123342_()),
                Math.max(min.m_123343_(), max.m_123343_()));
        List<WorldEditorState.BlockStateRecord> undoList = new ArrayList<>();
        for (BlockPos pos : BlockPos.m_121940_(lo, hi)) {
            BlockState s = level.m_8055_(pos);
            undoList.add(new WorldEditorState.BlockStateRecord(pos.m_7949_(), s));
            // Every position in the box gets the default state of Blocks.f_50016_, its previous
            // state going into the undo entry.
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
        if (!undoList.isEmpty()) {
            state.pushUndo(new WorldEditorState.BlockChange(undoList));
        }
    }
}
