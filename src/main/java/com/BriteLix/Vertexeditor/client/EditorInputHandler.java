/*
 * Turns keyboard and mouse state into editor actions on each client tick while the editor is open:
 * clipboard and history shortcuts, deletion, moving a paste preview or a path point with an axis
 * gizmo, and applying the current tool on right click. onClientTick runs once per tick at the END
 * phase and compares each key with its stored value from before, so actions fire on the press
 * edge. It reads and changes the shared WorldEditorState. Block edits made here, or by the
 * clipboard and history handlers it calls, are sent to the server through syncEntry and
 * syncChanges. The static mouse and accumulator fields serve both the paste gizmo drag and the
 * path point drag, and path handling is skipped while a paste preview is active.
 */
package com.BriteLix.Vertexeditor.client;

import com.BriteLix.Vertexeditor.client.imgui.ImGuiEditorOverlay;
import com.BriteLix.Vertexeditor.editor.ClipboardHandler;
import com.BriteLix.Vertexeditor.editor.EditorTool;
import com.BriteLix.Vertexeditor.editor.ToolApplier;
import com.BriteLix.Vertexeditor.editor.UndoRedoHandler;
import com.BriteLix.Vertexeditor.editor.WorldEditorState;
import com.BriteLix.Vertexeditor.editor.WorldEditorStateHolder;
import com.BriteLix.Vertexeditor.network.BlockChangesPacket;
import com.BriteLix.Vertexeditor.network.NetworkHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "vertexeditor", value = Dist.CLIENT)
public class EditorInputHandler
{
    /**
     * Each flag holds its key or button as last stored; an action fires only when the key is down
     * now and its flag is false, so holding a key repeats nothing.
     */
    private static boolean wasToggleDown = false;
    private static boolean wasCopyDown = false;
    private static boolean wasPasteDown = false;
    private static boolean wasCutDown = false;
    private static boolean wasUndoDown = false;
    private static boolean wasRedoDown = false;
    private static boolean wasEnterDown = false;
    private static boolean wasDeleteDown = false;
    private static boolean wasRmbDown = false;
    private static boolean wasLmbDown = false;
    /**
     * Client ticks left before a continuous right-click tool may apply again; it is set after each
     * application and reset to 0 on release.
     */
    private static int currentCooldown = 0;
    /**
     * Last cursor position read from GLFW, used to compute per-tick deltas during a gizmo or path
     * point drag.
     */
    private static double gizmoLastMouseX = 0;
    private static double gizmoLastMouseY = 0;
    /**
     * Whether gizmoLastMouseX and gizmoLastMouseY hold a position for the current drag; while it
     * is false, a delta would be measured from a stale point.
     */
    private static boolean gizmoMouseInitialized = false;
    /**
     * Pixels dragged along the active axis that have not yet become whole blocks; its sign gives
     * the direction.
     */
    private static double gizmoDragAccumPx = 0;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event)
    {
        // Ticks fire at both START and END, so handling only END runs this logic once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is processed while either of these is null, and wasToggleDown keeps its old
        // value.
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;

        var state = WorldEditorStateHolder.get();

        // The mappings stay null until EditorKeybinds.registerKeys has run, so this check guards
        // every later use of them.
        if (EditorKeybinds.TOGGLE_EDITOR == null) return;

        boolean toggleDown = EditorKeybinds.TOGGLE_EDITOR.m_90857_();
        if (toggleDown && !wasToggleDown)
        {
            state.toggleEditor();
            if (state.isEditorOpen())
                mc.f_91066_.f_92062_ = false;
        }
        wasToggleDown = toggleDown;

        // If the editor closes while the right mouse button was held, the open undo stroke is
        // ended here, because the release branch below will not run.
        if (!state.isEditorOpen()) {
            if (wasRmbDown) {
                state.endUndoStroke();
                wasRmbDown = false;
            }
            return;
        }

        long window = mc.m_91268_().m_85439_();
        // Ctrl is read directly from GLFW and required on top of each mapping, so these shortcuts
        // act only as Ctrl plus the key.
        boolean ctrl = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_CONTROL) == GLFW.GLFW_PRESS || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_CONTROL) == GLFW.GLFW_PRESS;

        boolean copyDown = EditorKeybinds.COPY.m_90857_();
        boolean pasteDown = EditorKeybinds.PASTE.m_90857_();
        boolean cutDown = EditorKeybinds.CUT.m_90857_();
        boolean undoDown = EditorKeybinds.UNDO.m_90857_();
        boolean redoDown = EditorKeybinds.REDO.m_90857_();
        // While the overlay blocks gameplay input, no shortcut, delete, gizmo or tool action below
        // runs, but the press flags still update at the end.
        boolean uiTyping = ImGuiEditorOverlay.isBlockingGameplayInput();

        if (!uiTyping && ctrl && copyDown && !wasCopyDown) {
            ClipboardHandler.copy(mc.f_91073_, state);
            state.clearMagicBrushSelected();
        }
        if (!uiTyping && ctrl && pasteDown && !wasPasteDown) {
            // With something in the clipboard, paste opens a preview that Enter commits later;
            // only an empty clipboard goes straight to ClipboardHandler.paste.
            if (!state.getClipboard().isEmpty()) {
                // Start the paste preview at the selection min (or the player's position) with zero offset
                BlockPos anchor = state.getSelectionMin() != null
                    ? state.getSelectionMin()
                    : mc.f_91074_.m_20183_();
                state.setPasteAnchor(anchor);
                state.setPastePreviewOffset(BlockPos.f_121853_);
                state.setPastePreviewActive(true);
                // Clears any axis left from an earlier drag so the new preview starts idle.
                state.setGizmoDragAxis(0);
            } else {
                ClipboardHandler.paste(mc.f_91073_, state);
            }
        }
        if (!uiTyping && ctrl && cutDown && !wasCutDown) {
            // The undo top is read before and after, so syncEntry sends blocks only if cut pushed
            // a new entry.
            WorldEditorState.BlockChange before = state.peekUndo();
            ClipboardHandler.cut(mc.f_91073_, state);
            syncEntry(before, state.peekUndo());
        }
        if (!uiTyping && ctrl && undoDown && !wasUndoDown) {
            // Undo is checked on the redo top, where syncEntry looks for the entry it produced;
            // redo below mirrors this with the undo top.
            WorldEditorState.BlockChange before = state.peekRedo();
            UndoRedoHandler.undo(mc.f_91073_, state);
            syncEntry(before, state.peekRedo());
        }
        if (!uiTyping && ctrl && redoDown && !wasRedoDown) {
            WorldEditorState.BlockChange before = state.peekUndo();
            UndoRedoHandler.redo(mc.f_91073_, state);
            syncEntry(before, state.peekUndo());
        }

        // Delete key: apply AIR to the magic brush selection or the selection box
        boolean deleteDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_DELETE) == GLFW.GLFW_PRESS;
        // Only the press edge deletes, and a non-empty magic brush set takes precedence over the
        // selection box.
        if (!uiTyping && deleteDown && !wasDeleteDown) {
            Set<BlockPos> sel = state.getMagicBrushSelected();
            if (!sel.isEmpty()) {
                List<WorldEditorState.BlockStateRecord> undoList = new ArrayList<>();
                List<BlockChangesPacket.BlockChange> toSync = new ArrayList<>();
                for (BlockPos p : sel) {
                    BlockState old = mc.f_91073_.m_8055_(p);
                    // Positions whose state passes m_60795_ are skipped, so the undo entry and the
                    // sync list hold only positions this loop changed.
                    if (!old.m_60795_()) {
                        undoList.add(new WorldEditorState.BlockStateRecord(p.m_7949_(), old));
                        mc.f_91073_.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
                        toSync.add(new BlockChangesPacket.BlockChange(p.m_7949_(), Blocks.f_50016_.m_49966_()));
                    }
                }
                // When nothing changed, no empty undo entry is pushed and nothing is sent, though
                // the selections below are still cleared.
                if (!undoList.isEmpty()) {
                    state.pushUndo(new WorldEditorState.BlockChange(undoList));
                    syncChanges(toSync);
                }
                // Both the brush set and the selection box are cleared after deleting from the
                // brush set.
                state.clearMagicBrushSelected();
                state.setSelection(null, null);
            } else if (state.hasSelection()) {
                BlockPos min = state.getSelectionMin();
                BlockPos max = state.getSelectionMax();
                // The two corners may be in any order on each axis, so each axis is normalized;
                // for example, min (5,0,2) and max (1,3,7) give lo (1,0,2) and hi (5,3,7).
                BlockPos lo = new BlockPos(Math.min(min.m_123341_(), max.m_123341_()), Math.min(min.m_123342_(), max.m_123342_()), Math.min(min.m_123343_(), max.m_123343_()));
                BlockPos hi = new BlockPos(Math.max(min.m_123341_(), max.m_123341_()), Math.max(min.m_123342_(), max.m_123342_()), Math.max(min.m_123343_(), max.m_123343_()));
                List<WorldEditorState.BlockStateRecord> undoList = new ArrayList<>();
                List<BlockChangesPacket.BlockChange> toSync = new ArrayList<>();
                for (BlockPos pos : BlockPos.m_121940_(lo, hi)) {
                    BlockState old = mc.f_91073_.m_8055_(pos);
                    if (!old.m_60795_()) {
                        undoList.add(new WorldEditorState.BlockStateRecord(pos.m_7949_(), old));
                        mc.f_91073_.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                        toSync.add(new BlockChangesPacket.BlockChange(pos.m_7949_(), Blocks.f_50016_.m_49966_()));
                    }
                }
                if (!undoList.isEmpty()) {
                    state.pushUndo(new WorldEditorState.BlockChange(undoList));
                    syncChanges(toSync);
                }
                state.setSelection(null, null);
            }
        }
        wasDeleteDown = deleteDown;

        boolean lmbDown = GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
        boolean enterDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_ENTER) == GLFW.GLFW_PRESS
                         || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_KP_ENTER) == GLFW.GLFW_PRESS;

        // In paste preview, Enter commits, and the left mouse drags the preview along one axis
        // picked with the gizmo.
        if (!uiTyping && state.isPastePreviewActive()) {
            if (enterDown && !wasEnterDown) {
                // The paste goes to the anchor plus the offset built up by dragging; afterwards
                // the preview is closed and reset so the next paste starts fresh.
                BlockPos anchor = state.getPasteAnchor().m_121955_(state.getPastePreviewOffset());
                WorldEditorState.BlockChange before = state.peekUndo();
                ClipboardHandler.pasteAt(mc.f_91073_, state, anchor);
                syncEntry(before, state.peekUndo());
                state.setPastePreviewActive(false);
                state.setPastePreviewOffset(BlockPos.f_121853_);
                state.setGizmoDragAxis(0);
            }

            var cursorHit = EditorCursorPick.getCursorBlockHit();
            var rayData = EditorCursorPick.getCursorRay();

            // Axis codes are 1, 2 and 3 for X, Y and Z, and 0 for none; the ray test runs first,
            // with the block hit under the cursor only as a fallback.
            int axis = 0;
            if (rayData != null) {
                axis = detectGizmoAxisFromRay(state, rayData[0], rayData[1]);
            }
            if (axis == 0 && cursorHit != null) {
                axis = detectGizmoAxis(state, cursorHit.m_82450_());
            }

            // A drag begins only when the press lands on an axis, and pressing elsewhere leaves
            // the preview in place. The start position and a zero accumulator are recorded so the
            // first held tick measures from here.
            if (lmbDown && !wasLmbDown) {
                if (axis != 0) {
                    state.setGizmoDragAxis(axis);
                    Vec3 gc = getGizmoCenter(state);
                    state.setGizmoDragStartHit(cursorHit != null
                        ? cursorHit.m_82425_()
                        : (gc != null ? BlockPos.m_274446_(gc) : null));
                    double[] mouse = getCursorPos(window);
                    gizmoLastMouseX = mouse[0];
                    gizmoLastMouseY = mouse[1];
                    gizmoMouseInitialized = true;
                    gizmoDragAccumPx = 0;
                }
            } else if (lmbDown && state.getGizmoDragAxis() != 0) {
                // If the mouse fields were reset while the axis stayed set, they are reloaded
                // first, so this tick's delta is zero rather than a jump from a stale position.
                if (!gizmoMouseInitialized) {
                    double[] mouse = getCursorPos(window);
                    gizmoLastMouseX = mouse[0];
                    gizmoLastMouseY = mouse[1];
                    gizmoMouseInitialized = true;
                }
                double[] mouse = getCursorPos(window);
                double dxPx = mouse[0] - gizmoLastMouseX;
                double dyPx = mouse[1] - gizmoLastMouseY;
                gizmoLastMouseX = mouse[0];
                gizmoLastMouseY = mouse[1];

                int dragAxis = state.getGizmoDragAxis();
                if (dragAxis == 1 || dragAxis == 3) {
                    gizmoDragAccumPx += dxPx;
                } else if (dragAxis == 2) {
                    gizmoDragAccumPx += -dyPx;
                }

                // Eight pixels of motion move the preview one block.
                final double PIXELS_PER_BLOCK = 8.0;
                int step = extractStepFromPixels(gizmoDragAccumPx, PIXELS_PER_BLOCK);
                if (step != 0) {
                    // Only the pixels turned into blocks are removed, so the rest carries over;
                    // for example, 19 px gives step 2 and leaves 3 px, and -10 px gives step -1
                    // and leaves -2 px.
                    gizmoDragAccumPx -= step * PIXELS_PER_BLOCK;
                    int ox = (dragAxis == 1) ? step : 0;
                    int oy = (dragAxis == 2) ? step : 0;
                    int oz = (dragAxis == 3) ? step : 0;
                    state.addPastePreviewOffset(ox, oy, oz);
                }
            } else if (!lmbDown) {
                state.setGizmoDragAxis(0);
                state.setGizmoDragStartHit(null);
                gizmoMouseInitialized = false;
                gizmoDragAccumPx = 0;
            }
            wasEnterDown = enterDown;
        } else {
            // Leaving the preview, or typing, drops any gizmo drag in progress. Enter is still
            // tracked, so one held since then does not paste. The mouse fields are left alone
            // otherwise, since a path drag uses them.
            wasEnterDown = enterDown;
            if (state.getGizmoDragAxis() != 0) {
                state.setGizmoDragAxis(0);
                gizmoMouseInitialized = false;
                gizmoDragAccumPx = 0;
            }
        }

        // Path tracing uses the left mouse only when no paste preview is showing. A press on an
        // axis handle of the selected point starts moving that point, and any other press selects
        // the point nearest the cursor ray, or none.
        if (!uiTyping && !state.isPastePreviewActive() && state.getCurrentTool() == EditorTool.PATH_TRACING) {
            var rayData = EditorCursorPick.getCursorRay();
            if (lmbDown && !wasLmbDown) {
                int selected = state.getSelectedPathPointIndex();
                // The index is checked against the current list before use, so an index past its
                // end falls through to a plain pick.
                if (selected >= 0 && selected < state.getPathTracingPoints().size() && rayData != null) {
                    Vec3 center = Vec3.m_82512_(state.getPathTracingPoints().get(selected));
                    // Path point handles are 6.5 blocks long and catch the ray within 1.25 blocks,
                    // shorter and tighter than the paste gizmo's 8 and 2.
                    int axis = detectAxisFromRayAt(rayData[0], rayData[1], center, 6.5, 1.25);
                    if (axis != 0) {
                        state.setPathPointDragAxis(axis);
                        double[] mouse = getCursorPos(window);
                        gizmoLastMouseX = mouse[0];
                        gizmoLastMouseY = mouse[1];
                        gizmoMouseInitialized = true;
                        gizmoDragAccumPx = 0;
                    } else {
                        // A miss returns -1, which deselects the point.
                        int idx = detectPathPointFromRay(rayData[0], rayData[1], state.getPathTracingPoints());
                        state.setSelectedPathPointIndex(idx);
                    }
                } else if (rayData != null) {
                    int idx = detectPathPointFromRay(rayData[0], rayData[1], state.getPathTracingPoints());
                    state.setSelectedPathPointIndex(idx);
                }
            } else if (lmbDown && state.getPathPointDragAxis() != 0 && state.getSelectedPathPointIndex() >= 0) {
                if (!gizmoMouseInitialized) {
                    double[] mouse = getCursorPos(window);
                    gizmoLastMouseX = mouse[0];
                    gizmoLastMouseY = mouse[1];
                    gizmoMouseInitialized = true;
                }
                double[] mouse = getCursorPos(window);
                double dxPx = mouse[0] - gizmoLastMouseX;
                double dyPx = mouse[1] - gizmoLastMouseY;
                gizmoLastMouseX = mouse[0];
                gizmoLastMouseY = mouse[1];

                int dragAxis = state.getPathPointDragAxis();
                if (dragAxis == 1 || dragAxis == 3) {
                    gizmoDragAccumPx += dxPx;
                } else if (dragAxis == 2) {
                    gizmoDragAccumPx += -dyPx;
                }

                final double PIXELS_PER_BLOCK = 8.0;
                int step = extractStepFromPixels(gizmoDragAccumPx, PIXELS_PER_BLOCK);
                if (step != 0) {
                    gizmoDragAccumPx -= step * PIXELS_PER_BLOCK;
                    state.moveSelectedPathPoint(
                        (dragAxis == 1) ? step : 0,
                        (dragAxis == 2) ? step : 0,
                        (dragAxis == 3) ? step : 0
                    );
                }
            } else if (!lmbDown) {
                state.setPathPointDragAxis(0);
                gizmoMouseInitialized = false;
                gizmoDragAccumPx = 0;
            }
        } else if (!lmbDown) {
            state.setPathPointDragAxis(0);
        }

        boolean rmbDown = GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_RIGHT) == GLFW.GLFW_PRESS;
        var cursorHit = EditorCursorPick.getCursorBlockHit();

        // The right mouse button applies the current tool to the block under the cursor; nothing
        // happens while a paste preview is active.
        if (!uiTyping && !state.isPastePreviewActive() && rmbDown) {
            var tool = state.getCurrentTool();
            boolean singleClickTool = (tool == EditorTool.PATH_TRACING)
                                     || (tool == EditorTool.MAGIC_BRUSH);

            if (singleClickTool) {
                // Single-action tools: fire only on the initial click
                if (!wasRmbDown && cursorHit != null) {
                    ToolApplier.applyIfNeeded(mc.f_91073_, state, cursorHit);
                }
            } else if (currentCooldown <= 0 && cursorHit != null) {
                // A continuous tool opens one undo stroke at the press, or at its first application
                // while held, so every application while held undoes together.
                if (!wasRmbDown || !state.isUndoStrokeActive()) state.beginUndoStroke();
                ToolApplier.applyIfNeeded(mc.f_91073_, state, cursorHit);
                // Wall Builder: longer cooldown (~0.6s)
                if (tool == EditorTool.WALL_BUILDER) {
                    currentCooldown = 12;
                } else {
                    // Other continuous tools: short cooldown
                    currentCooldown = 1;
                }
            } else if (currentCooldown > 0) {
                // Each held tick without an application counts down, so a cooldown of 1 applies
                // every second tick and 12 applies every thirteenth. A tick with a zero cooldown
                // and no block under the cursor does neither.
                currentCooldown--;
            }
        } else if (!state.isPastePreviewActive()) {
            if (wasRmbDown) state.endUndoStroke();
            currentCooldown = 0;
        }
        wasRmbDown = rmbDown;

        // The remaining press flags are stored last, after every check in this tick has read the
        // old values.
        wasLmbDown = lmbDown;
        wasCopyDown = copyDown;
        wasPasteDown = pasteDown;
        wasCutDown = cutDown;
        wasUndoDown = undoDown;
        wasRedoDown = redoDown;
    }

    /**
     * Tests the cursor ray against three 8-block segments running from the gizmo center along +X,
     * +Y and +Z, and returns the closest axis within 2 blocks, or 0. Ties prefer X, then Y.
     */
    private static int detectGizmoAxisFromRay(WorldEditorState state, Vec3 rayOrigin, Vec3 rayDir) {
        Vec3 gc = getGizmoCenter(state);
        if (gc == null) return 0;
        double len = 8.0;
        double threshold = 2.0;
        double distX = distanceRayToSegment(rayOrigin, rayDir, gc, gc.m_82520_(len, 0, 0));
        double distY = distanceRayToSegment(rayOrigin, rayDir, gc, gc.m_82520_(0, len, 0));
        double distZ = distanceRayToSegment(rayOrigin, rayDir, gc, gc.m_82520_(0, 0, len));
        double min = Math.min(distX, Math.min(distY, distZ));
        if (min > threshold) return 0;
        if (distX <= distY && distX <= distZ) return 1;
        if (distY <= distZ) return 2;
        return 3;
    }

    /**
     * Distance between the ray from O along D and the segment from A to B. The values a through e
     * feed the closed-form solution for the closest points of the two lines. tRay is then clamped
     * so its point lies at or ahead of O, and tSeg so its point lies between A and B. Parallel
     * lines make denom near zero and return Double.MAX_VALUE, so such an axis never wins a
     * comparison.
     */
    private static double distanceRayToSegment(Vec3 O, Vec3 D, Vec3 A, Vec3 B) {
        Vec3 seg = B.m_82546_(A);
        Vec3 diff = O.m_82546_(A);
        double a = D.m_82526_(D);
        double b = D.m_82526_(seg);
        double c = seg.m_82526_(seg);
        double d = D.m_82526_(diff);
        double e = seg.m_82526_(diff);
        double denom = a * c - b * b;
        if (Math.abs(denom) < 1e-10) return Double.MAX_VALUE;
        double tRay = (b * e - c * d) / denom;
        double tSeg = (a * e - b * d) / denom;
        if (tRay < 0) tRay = 0;
        if (tSeg < 0) tSeg = 0;
        if (tSeg > 1) tSeg = 1;
        Vec3 pRay = O.m_82549_(D.m_82490_(tRay));
        Vec3 pSeg = A.m_82549_(seg.m_82490_(tSeg));
        return pRay.m_82554_(pSeg);
    }

    /**
     * Fallback axis pick from a block hit position. For each axis it measures the hit's distance
     * from that axis line using the other two components. The hit must lie between 0.5 behind the
     * center and 3.5 along the axis, and less than 1.2 away from it. Returns the closest
     * qualifying axis, or 0.
     */
    private static int detectGizmoAxis(WorldEditorState state, Vec3 hitPos)
    {
        Vec3 gizmoCenter = getGizmoCenter(state);
        if (gizmoCenter == null) return 0;
        double gizmoLen = 3.5;
        double threshold = 1.2;

        Vec3 diff = hitPos.m_82546_(gizmoCenter);

        double distX = Math.sqrt(diff.f_82480_ * diff.f_82480_ + diff.f_82481_ * diff.f_82481_);
        double distY = Math.sqrt(diff.f_82479_ * diff.f_82479_ + diff.f_82481_ * diff.f_82481_);
        double distZ = Math.sqrt(diff.f_82479_ * diff.f_82479_ + diff.f_82480_ * diff.f_82480_);

        boolean inX = diff.f_82479_ >= -0.5 && diff.f_82479_ <= gizmoLen && distX < threshold;
        boolean inY = diff.f_82480_ >= -0.5 && diff.f_82480_ <= gizmoLen && distY < threshold;
        boolean inZ = diff.f_82481_ >= -0.5 && diff.f_82481_ <= gizmoLen && distZ < threshold;

        double bestDist = Double.MAX_VALUE;
        int bestAxis = 0;
        if (inX && distX < bestDist) { bestDist = distX; bestAxis = 1; }
        if (inY && distY < bestDist) { bestDist = distY; bestAxis = 2; }
        if (inZ && distZ < bestDist) { bestDist = distZ; bestAxis = 3; }

        return bestAxis;
    }

    /**
     * Works like detectGizmoAxisFromRay, but around any center with the given handle length and
     * threshold.
     */
    private static int detectAxisFromRayAt(Vec3 rayOrigin, Vec3 rayDir, Vec3 center, double len, double threshold) {
        double distX = distanceRayToSegment(rayOrigin, rayDir, center, center.m_82520_(len, 0, 0));
        double distY = distanceRayToSegment(rayOrigin, rayDir, center, center.m_82520_(0, len, 0));
        double distZ = distanceRayToSegment(rayOrigin, rayDir, center, center.m_82520_(0, 0, len));
        double min = Math.min(distX, Math.min(distY, distZ));
        if (min > threshold) return 0;
        if (distX <= distY && distX <= distZ) return 1;
        if (distY <= distZ) return 2;
        return 3;
    }

    /**
     * Returns the index of the point whose m_82512_ position is closest to the ray, measured to a
     * tiny segment of ±0.01 around it, or -1 if none is under 1.15. The strict comparison keeps
     * the earlier index on ties.
     */
    private static int detectPathPointFromRay(Vec3 rayOrigin, Vec3 rayDir, List<BlockPos> points) {
        int best = -1;
        double bestDist = 1.15;
        for (int i = 0; i < points.size(); i++) {
            Vec3 c = Vec3.m_82512_(points.get(i));
            double dist = distanceRayToSegment(rayOrigin, rayDir, c.m_82520_(-0.01, -0.01, -0.01), c.m_82520_(0.01, 0.01, 0.01));
            if (dist < bestDist) {
                bestDist = dist;
                best = i;
            }
        }
        return best;
    }

    /**
     * Places the gizmo above the preview: horizontally at the middle of the clipboard's bounding
     * box and 2.5 above its top, shifted so the first record sits at the anchor plus the offset.
     * Returns null unless a preview is active with a non-empty clipboard.
     */
    public static Vec3 getGizmoCenter(WorldEditorState state) {
        if (state.isPastePreviewActive() && !state.getClipboard().isEmpty()) {
            BlockPos anchor = state.getPasteAnchor().m_121955_(state.getPastePreviewOffset());
            List<WorldEditorState.BlockStateRecord> clip = state.getClipboard();
            BlockPos first = clip.get(0).pos();
            int minX = first.m_123341_(), minY = first.m_123342_(), minZ = first.m_123343_();
            int maxX = first.m_123341_(), maxY = first.m_123342_(), maxZ = first.m_123343_();
            for (WorldEditorState.BlockStateRecord rec : clip) {
                BlockPos p = rec.pos();
                minX = Math.min(minX, p.m_123341_()); minY = Math.min(minY, p.m_123342_()); minZ = Math.min(minZ, p.m_123343_());
                maxX = Math.max(maxX, p.m_123341_()); maxY = Math.max(maxY, p.m_123342_()); maxZ = Math.max(maxZ, p.m_123343_());
            }
            // The base makes clipboard positions relative to the first record, so that record
            // lands exactly on the anchor plus the offset.
            BlockPos base = anchor.m_7918_(-first.m_123341_(), -first.m_123342_(), -first.m_123343_());
            // Example: with the first record at x 0, records spanning x 0 to 3, and the anchor
            // plus offset at x 10, base x is 10 and cx is 10 + (0 + 3 + 1) / 2 = 12.0.
            double cx = base.m_123341_() + (minX + maxX + 1) / 2.0;
            double cz = base.m_123343_() + (minZ + maxZ + 1) / 2.0;
            double cy = base.m_123342_() + (maxY + 2.5); // above the clipboard top
            return new Vec3(cx, cy, cz);
        }
        return null;
    }

    /**
     * GLFW writes the position through one-element arrays, which are repacked as {x, y}.
     */
    private static double[] getCursorPos(long window)
    {
        double[] x = new double[1];
        double[] y = new double[1];
        GLFW.glfwGetCursorPos(window, x, y);
        return new double[]{x[0], y[0]};
    }

    /**
     * Whole blocks in an accumulated pixel count, rounded toward zero, so 0 means less than one
     * block's worth in either direction.
     */
    private static int extractStepFromPixels(double px, double pixelsPerBlock) {
        if (px >= pixelsPerBlock) return (int) Math.floor(px / pixelsPerBlock);
        if (px <= -pixelsPerBlock) return (int) Math.ceil(px / pixelsPerBlock);
        return 0;
    }

    /**
     * Sends what a cut, paste, undo or redo changed on the client: the positions of the history
     * entry it pushed, with their states now. If it pushed none (entry is still before), nothing
     * is sent.
     */
    private static void syncEntry(WorldEditorState.BlockChange before, WorldEditorState.BlockChange entry) {
        // A null entry, such as an empty stack after the call, also sends nothing.
        if (entry == null || entry == before) return;
        List<BlockChangesPacket.BlockChange> toSync = new ArrayList<>();
        for (WorldEditorState.BlockStateRecord r : entry.records()) {
            // States are read after the operation has run, so the server gets the current result
            // rather than the state the record stored.
            toSync.add(new BlockChangesPacket.BlockChange(r.pos(), Minecraft.m_91087_().f_91073_.m_8055_(r.pos())));
        }
        syncChanges(toSync);
    }

    private static void syncChanges(List<BlockChangesPacket.BlockChange> toSync) {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is sent when m_91403_() returns null or the list is empty.
        if (mc.m_91403_() == null || toSync.isEmpty()) return;
        // Changes go out in packets of at most 4096; for example, 10000 changes make three packets
        // of 4096, 4096 and 1808. Each slice is copied into its own list, detached from toSync.
        for (int i = 0; i < toSync.size(); i += 4096) {
            int end = Math.min(toSync.size(), i + 4096);
            NetworkHandler.CHANNEL.sendToServer(new BlockChangesPacket(new ArrayList<>(toSync.subList(i, end))));
        }
    }
}
