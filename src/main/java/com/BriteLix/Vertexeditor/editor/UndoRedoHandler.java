/*
 * Applies undo and redo by swapping stored block states with the world's current ones. Each call
 * pops one change from WorldEditorState and records the current state at every position it
 * rewrites. It then writes the stored state and files the captured states as the inverse change on
 * the other stack.
 */
package com.BriteLix.Vertexeditor.editor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.Level;

/** Undo/Redo: откат и повтор изменений блоков. */
public final class UndoRedoHandler {
    public static void undo(Level level, WorldEditorState state) {
        WorldEditorState.BlockChange c = state.popUndo();
        if (c == null) return;
        List<WorldEditorState.BlockStateRecord> redoList = new ArrayList<>();
        for (WorldEditorState.BlockStateRecord r : c.records()) {
            // Positions failing the level's m_46739_ check are skipped and left out of the inverse
            // change. If none pass, no inverse is stored.
            if (level.m_46739_(r.pos())) {
                redoList.add(new WorldEditorState.BlockStateRecord(r.pos(), level.m_8055_(r.pos())));
                level.m_7731_(r.pos(), r.state(), 3);
            }
        }
        if (!redoList.isEmpty()) state.pushRedo(new WorldEditorState.BlockChange(redoList));
    }

    public static void redo(Level level, WorldEditorState state) {
        WorldEditorState.BlockChange c = state.popRedo();
        if (c == null) return;
        List<WorldEditorState.BlockStateRecord> undoList = new ArrayList<>();
        for (WorldEditorState.BlockStateRecord r : c.records()) {
            if (level.m_46739_(r.pos())) {
                undoList.add(new WorldEditorState.BlockStateRecord(r.pos(), level.m_8055_(r.pos())));
                level.m_7731_(r.pos(), r.state(), 3);
            }
        }
        // Using restoreUndo instead of pushUndo keeps the remaining redo entries.
        if (!undoList.isEmpty()) state.restoreUndo(new WorldEditorState.BlockChange(undoList));
    }
}
