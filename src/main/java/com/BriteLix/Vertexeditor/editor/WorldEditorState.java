/*
 * Holds the editor's mutable session data: the open flag, the current tool and its parameters, the
 * selection box, clipboard, undo and redo history, path points, magic brush selection and paste
 * preview offsets. Undo and redo are two deques used as stacks, each capped at 256 changes with
 * the oldest dropped first. An edit either pushes a change directly or, between beginUndoStroke
 * and endUndoStroke, accumulates into one merged change. UndoRedoHandler pops from one stack and
 * files the inverse on the other.
 */
package com.BriteLix.Vertexeditor.editor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Состояние UI и данные редактора мира (выделение, буфер, инструмент). */
public class WorldEditorState {

    private boolean editorOpen = false;
    private EditorTool currentTool = EditorTool.BRUSH;
    private final EditorToolParams toolParams = new EditorToolParams();

    /**
     * Either corner may be null; hasSelection requires both to be set.
     */
    private BlockPos selectionMin;
    private BlockPos selectionMax;
    private final List<BlockStateRecord> clipboard = new ArrayList<>();

    private final ArrayDeque<BlockChange> undoStack = new ArrayDeque<>(256);
    private final ArrayDeque<BlockChange> redoStack = new ArrayDeque<>(256);

    private boolean undoStrokeActive = false;
    /**
     * Per-position records of the current stroke. Insertion order is kept, so the merged change
     * lists positions in the order they were first touched.
     */
    private final LinkedHashMap<BlockPos, BlockStateRecord> undoStrokeRecords = new LinkedHashMap<>();

    // Путь
    private final List<BlockPos> pathTracingPoints = new ArrayList<>();
    private int selectedPathPointIndex = -1;
    private int pathPointDragAxis = 0;  // 0 = без перетаскивания

    // Магическая кисть: набор выделенных позиций
    private Set<BlockPos> magicBrushSelected = new HashSet<>();

    // Вставка: опорная точка
    private BlockPos pasteAnchor = BlockPos.f_121853_;

    // Preview вставки: смещение
    private BlockPos pastePreviewOffset = BlockPos.f_121853_;
    private boolean pastePreviewActive = false;
    private int gizmoDragAxis = 0; // 0 = без перетаскивания
    private BlockPos gizmoDragStartHit = null;

    public boolean isEditorOpen() { return editorOpen; }
    public void setEditorOpen(boolean open) { editorOpen = open; }
    public void toggleEditor() { editorOpen = !editorOpen; }

    public EditorTool getCurrentTool() { return currentTool; }
    public void setCurrentTool(EditorTool tool) { currentTool = tool; }
    public EditorToolParams getToolParams() { return toolParams; }

    public BlockPos getSelectionMin() { return selectionMin; }
    public BlockPos getSelectionMax() { return selectionMax; }
    public void setSelection(BlockPos min, BlockPos max) { selectionMin = min; selectionMax = max; }
    public boolean hasSelection() { return selectionMin != null && selectionMax != null; }

    public List<BlockStateRecord> getClipboard() { return clipboard; }
    /**
     * Copies the given records into the existing list rather than keeping the caller's list; null
     * just empties the clipboard.
     */
    public void setClipboard(List<BlockStateRecord> records) {
        clipboard.clear();
        if (records != null) clipboard.addAll(records);
    }

    /**
     * A new edit drops the redo history, because those redo changes were captured against the
     * world before this edit. After 257 pushes the earliest entry is gone.
     */
    public void pushUndo(BlockChange change) {
        undoStack.addLast(change);
        while (undoStack.size() > 256) undoStack.removeFirst();
        redoStack.clear();
    }
    /** Возврат изменения в undo при redo, не очищая стек redo. */
    void restoreUndo(BlockChange change) {
        undoStack.addLast(change);
        while (undoStack.size() > 256) undoStack.removeFirst();
    }
    /**
     * Returns null on an empty stack instead of throwing, and UndoRedoHandler checks for that.
     */
    public BlockChange popUndo() { return undoStack.isEmpty() ? null : undoStack.removeLast(); }
    public void pushRedo(BlockChange change) {
        redoStack.addLast(change);
        while (redoStack.size() > 256) redoStack.removeFirst();
    }
    public BlockChange popRedo() { return redoStack.isEmpty() ? null : redoStack.removeLast(); }
    public BlockChange peekUndo() { return undoStack.peekLast(); }
    public BlockChange peekRedo() { return redoStack.peekLast(); }
    public boolean canUndo() { return !undoStack.isEmpty(); }
    public boolean canRedo() { return !redoStack.isEmpty(); }
    public void beginUndoStroke() { undoStrokeActive = true; undoStrokeRecords.clear(); }
    public boolean isUndoStrokeActive() { return undoStrokeActive; }
    /**
     * Outside a stroke, each call becomes its own undo entry holding a copy of the list. Inside a
     * stroke, only the first record per position is kept. If a block goes from A to B and then
     * from B to C, the records carry A and then B. putIfAbsent keeps A, so undo returns the block
     * to A.
     */
    public void addUndoRecords(List<BlockStateRecord> records) {
        if (records == null || records.isEmpty()) return;
        if (!undoStrokeActive) { pushUndo(new BlockChange(new ArrayList<>(records))); return; }
        for (BlockStateRecord r : records) {
            undoStrokeRecords.putIfAbsent(r.pos(), r);
        }
    }
    /**
     * Merges the stroke into one undo entry. A stroke that touched nothing pushes nothing and so
     * leaves the redo stack intact. Calling this without an active stroke does nothing.
     */
    public void endUndoStroke() {
        if (!undoStrokeActive) return;
        if (!undoStrokeRecords.isEmpty()) {
            pushUndo(new BlockChange(new ArrayList<>(undoStrokeRecords.values())));
        }
        undoStrokeRecords.clear();
        undoStrokeActive = false;
    }

    // === Path Tracing ===
    public List<BlockPos> getPathTracingPoints() { return pathTracingPoints; }
    /**
     * Also resets the selected index and drag axis, so no old index points past the emptied list.
     */
    public void clearPathTracingPoints() { pathTracingPoints.clear(); selectedPathPointIndex = -1; pathPointDragAxis = 0; }
    /**
     * Points go through m_7949_ before storing, just as moved points do in moveSelectedPathPoint.
     */
    public void addPathTracingPoint(BlockPos p) { pathTracingPoints.add(p.m_7949_()); }
    public int getSelectedPathPointIndex() { return selectedPathPointIndex; }
    public void setSelectedPathPointIndex(int i) { selectedPathPointIndex = i; }
    public int getPathPointDragAxis() { return pathPointDragAxis; }
    public void setPathPointDragAxis(int a) { pathPointDragAxis = a; }
    /**
     * Does nothing unless the selected index is inside the list, so -1 (no selection) is ignored.
     */
    public void moveSelectedPathPoint(int dx, int dy, int dz) {
        if (selectedPathPointIndex >= 0 && selectedPathPointIndex < pathTracingPoints.size()) {
            BlockPos p = pathTracingPoints.get(selectedPathPointIndex);
            pathTracingPoints.set(selectedPathPointIndex, p.m_7918_(dx, dy, dz).m_7949_());
        }
    }

    // === Magic Brush ===
    public Set<BlockPos> getMagicBrushSelected() { return magicBrushSelected; }
    /**
     * Stores the given set itself, not a copy. Null becomes an empty set, so getMagicBrushSelected
     * never returns null.
     */
    public void setMagicBrushSelected(Set<BlockPos> s) { magicBrushSelected = s != null ? s : new HashSet<>(); }
    public void clearMagicBrushSelected() { magicBrushSelected.clear(); }

    // === Paste ===
    public BlockPos getPasteAnchor() { return pasteAnchor; }
    /**
     * Null falls back to the same BlockPos constant used as the initial value;
     * setPastePreviewOffset does the same.
     */
    public void setPasteAnchor(BlockPos p) { pasteAnchor = p != null ? p : BlockPos.f_121853_; }
    public BlockPos getPastePreviewOffset() { return pastePreviewOffset; }
    public void setPastePreviewOffset(BlockPos o) { pastePreviewOffset = o != null ? o : BlockPos.f_121853_; }
    /**
     * Adds relative moves onto the current offset instead of replacing it.
     */
    public void addPastePreviewOffset(int dx, int dy, int dz) { pastePreviewOffset = pastePreviewOffset.m_7918_(dx, dy, dz); }
    public boolean isPastePreviewActive() { return pastePreviewActive; }
    public void setPastePreviewActive(boolean v) { pastePreviewActive = v; }
    public int getGizmoDragAxis() { return gizmoDragAxis; }
    public void setGizmoDragAxis(int a) { gizmoDragAxis = a; }
    public BlockPos getGizmoDragStartHit() { return gizmoDragStartHit; }
    public void setGizmoDragStartHit(BlockPos p) { gizmoDragStartHit = p; }

    /**
     * A position paired with a block state, used for clipboard contents and for undo and redo
     * entries alike.
     */
    public record BlockStateRecord(BlockPos pos, BlockState state) {}
    public record BlockChange(List<BlockStateRecord> records) {}
}
