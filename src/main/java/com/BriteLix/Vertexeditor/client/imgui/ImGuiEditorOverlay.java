/*
 * Builds the in-game editor overlay each frame with ImGui: a fixed top bar, a left panel of tool
 * buttons and a right panel of settings for the current tool, followed by a clipboard summary.
 * Everything is read from and written back to the shared WorldEditorState and its
 * EditorToolParams, so a click or slider change takes effect the next time a tool reads those
 * values. Block pickers hand block positions and clip rectangles to BlockPreviewRenderer, which
 * draws the 3D icons after the GUI. The two input-blocking flags are cleared at the start of
 * draw() and set again while a picker is drawn, so isBlockingGameplayInput reflects the latest
 * frame.
 */
package com.BriteLix.Vertexeditor.client.imgui;

import com.BriteLix.Vertexeditor.editor.EditorTool;
import com.BriteLix.Vertexeditor.editor.EditorToolParams;
import com.BriteLix.Vertexeditor.editor.ToolApplier;
import com.BriteLix.Vertexeditor.editor.WorldEditorState;
import com.BriteLix.Vertexeditor.editor.WorldEditorStateHolder;
import com.BriteLix.Vertexeditor.network.BlockChangesPacket;
import com.BriteLix.Vertexeditor.network.NetworkHandler;

import imgui.ImGui;
import imgui.ImVec2;
import imgui.flag.ImGuiCol;
import imgui.flag.ImGuiStyleVar;
import imgui.flag.ImGuiWindowFlags;
import imgui.type.ImString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.SimpleTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Draws the ImGui editor overlay: top menu bar, left tool panel, right params panel.
 */
public final class ImGuiEditorOverlay {

    /**
     * Width shared by both side panels; the right panel is placed at display width minus this
     * value.
     */
    private static final int PANEL_WIDTH = 320;
    /**
     * Single-element buffer reused by every integer slider, because sliderInt writes its result
     * into an array; each slider loads the current value into it just before drawing, so no stale
     * value leaks between sliders.
     */
    private static final int[] SLIDER_INT = new int[1];

    private static final float TOOL_ICON_SIZE = 28;
    /**
     * Caches a GL texture id per tool once a lookup succeeds; failed lookups return 0 without
     * being stored, so they are tried again on later frames.
     */
    private static final Map<EditorTool, Integer> TOOL_TEX_IDS = new HashMap<>();
    /**
     * Built lazily on first use and never rebuilt, so blocks registered after that first call do
     * not appear in the picker.
     */
    private static List<String> allBlockIds;
    /**
     * Search text per picker popup, keyed by popup id, so each picker keeps its own query between
     * frames.
     */
    private static final Map<String, ImString> BLOCK_SEARCH_BY_POPUP = new HashMap<>();
    /**
     * Both flags are set only while a picker is being drawn and are reset at the start of every
     * draw() call.
     */
    private static boolean blockSearchFocused = false;
    private static boolean blockComboPopupOpen = false;

    /** True when the user is typing in a block search field or a block picker is open, so gameplay input should be blocked. */
    public static boolean isBlockingGameplayInput() {
        return blockSearchFocused || blockComboPopupOpen;
    }

    /**
     * Returns the cached id if present; otherwise maps the tool to an icon file name, asks the
     * texture manager for it, registers a SimpleTexture under that location when the lookup gives
     * null, and caches the resulting id. SELECTION reuses the brush icon, and any tool not listed
     * keeps the placeholder name. A return of 0 means no icon, and the caller then draws a text
     * button instead.
     */
    private static int getTextureId(EditorTool tool) {
        if (TOOL_TEX_IDS.containsKey(tool)) return TOOL_TEX_IDS.get(tool);
        String filename = "placeholder"; // fallback
        switch (tool) {
            case BRUSH: filename = "paint"; break;
            case ERASER: filename = "eraser"; break;
            case BLOCK_FILLER: filename = "block_filler"; break;
            case SMOOTH_TERRAIN: filename = "smooth_terrain"; break;
            case SURFACE_PAINTER: filename = "surface_painter"; break;
            case WALL_BUILDER: filename = "wallbuilder"; break;
            case FLATTEN: filename = "flatten"; break;
            case SHATTER: filename = "shatter"; break;
            case EXTRUDE: filename = "extrude"; break;
            case PATH_TRACING: filename = "path_tracing"; break;
            case MAGIC_BRUSH: filename = "magic_brush"; break;
            case SELECTION: filename = "paint"; break;
        }
        
        // For example BRUSH resolves to vertexeditor:textures/gui/tools/paint.png.
        ResourceLocation loc = new ResourceLocation("vertexeditor", "textures/gui/tools/" + filename + ".png");
        try {
            Minecraft mc = Minecraft.m_91087_();
            TextureManager tm = mc.m_91097_();
            AbstractTexture tex = tm.m_118506_(loc);
            // A null result means nothing is registered under this location yet, so a new texture
            // is registered and looked up once more.
            if (tex == null) {
                tm.m_118495_(loc, new SimpleTexture(loc));
                tex = tm.m_118506_(loc);
            }
            // Still null after registering: report no icon and leave the cache empty so a later
            // frame can retry.
            if (tex == null) return 0;
            int id = tex.m_117963_();
            TOOL_TEX_IDS.put(tool, id);
            return id;
        } catch (Exception e) {
            return 0;
        }
    }
    

    /**
     * Collects every registry key except null entries and Blocks.f_50016_, as namespace:path
     * strings sorted alphabetically, and keeps the list for every later call.
     */
    private static List<String> getAllBlockIds() {
        if (allBlockIds == null) {
            allBlockIds = ForgeRegistries.BLOCKS.getValues().stream()
                    .filter(b -> b != null && b != Blocks.f_50016_)
                    .map(b -> ForgeRegistries.BLOCKS.getKey(b).toString())
                    .sorted()
                    .collect(Collectors.toList());
        }
        return allBlockIds;
    }

    /**
     * Looks up the translated text for a language key through I18n.
     */
    private static String tr(String key) {
        return I18n.m_118938_(key);
    }

    /** Draw the full editor overlay. */
    public static void draw() {
        // Cleared before the early return so a closed editor never keeps gameplay input blocked.
        blockSearchFocused = false;
        blockComboPopupOpen = false;
        WorldEditorState state = WorldEditorStateHolder.get();
        if (!state.isEditorOpen()) return;

        // Display size in pixels, used to stretch the bar across the screen and the panels down to
        // the bottom.
        float w = ImGui.getIO().getDisplaySizeX();
        float h = ImGui.getIO().getDisplaySizeY();

        // Menu bar constraints
        float menuBarHeight = 28f;

        // Top Menu Bar
        ImGui.setNextWindowPos(0, 0);
        ImGui.setNextWindowSize(w, menuBarHeight);
        // A borderless bar that cannot be moved or resized, spanning the full width at the top of
        // the screen.
        if (ImGui.begin("##MenuBar", ImGuiWindowFlags.NoDecoration | ImGuiWindowFlags.NoMove | ImGuiWindowFlags.NoResize)) {
            if (ImGui.button(tr("gui.vertexeditor.menu.view"), 80, 0)) { }
            ImGui.sameLine();
            if (ImGui.button(tr("gui.vertexeditor.menu.edit"), 80, 0)) { }
        }
        ImGui.end();

        // Left tool panel (start below menu bar)
        ImGui.setNextWindowPos(0, menuBarHeight);
        // The panel starts just under the 28-pixel bar and fills the rest of the height.
        ImGui.setNextWindowSize(PANEL_WIDTH, h - menuBarHeight);
        // Pushed before begin and popped only after end, so the alpha applies to this panel alone;
        // every push must have a matching pop.
        ImGui.pushStyleVar(ImGuiStyleVar.Alpha, 0.95f);
        if (ImGui.begin(tr("gui.vertexeditor.tools"), ImGuiWindowFlags.NoMove | ImGuiWindowFlags.NoResize | ImGuiWindowFlags.NoCollapse)) {
            EditorTool[] tools = EditorTool.values();
            float spacing = 8.0f;
            // Right edge of the content region in screen coordinates, used to decide when the row
            // of tool buttons must wrap.
            float windowVisibleX = ImGui.getWindowPos().x + ImGui.getWindowContentRegionMax().x;

            for (int i = 0; i < tools.length; i++) {
                EditorTool tool = tools[i];
                boolean selected = state.getCurrentTool() == tool;

                // Push ID to prevent conflicts with duplicate icons (placeholders)
                ImGui.pushID(tool.name());

                // The colour is pushed and popped under the same condition so the style stack
                // stays balanced for each button.
                if (selected) ImGui.pushStyleColor(ImGuiCol.Button, 0.2f, 0.6f, 0.3f, 1f);

                int tex = getTextureId(tool);
                boolean clicked;
                String displayName = tr(tool.getTranslationKey());

                // With an icon, draws an image button; without one, shows the first letter of the
                // translated name, or "?" when the translation is empty.
                if (tex != 0) {
                    clicked = ImGui.imageButton(tool.name() + "##icon", tex, TOOL_ICON_SIZE, TOOL_ICON_SIZE);
                } else {
                    clicked = ImGui.button(displayName.length() > 0 ? displayName.substring(0, 1) : "?", TOOL_ICON_SIZE, TOOL_ICON_SIZE);
                }

                if (selected) ImGui.popStyleColor();
                if (clicked) state.setCurrentTool(tool);

                // Tooltip shows the translated name on the first line and the description below
                // it.
                if (ImGui.isItemHovered()) {
                    String desc = tr(tool.getDescriptionKey());
                    ImGui.setTooltip(displayName + "\n" + desc);
                }
                ImGui.popID();

                // Estimates where the next button would end; if it still fits before
                // windowVisibleX, stay on the same row. For example, with the edge at 312, a
                // button ending at 250 gives 250+8+28 = 286, which fits, while one ending at 290
                // gives 326 and forces a new row.
                float lastButtonX = ImGui.getItemRectMax().x;
                float nextButtonX = lastButtonX + spacing + TOOL_ICON_SIZE;
                if (nextButtonX < windowVisibleX) {
                    ImGui.sameLine(0, spacing);
                }
            }
        }
        ImGui.end();
        ImGui.popStyleVar();

        // Right params panel
        ImGui.setNextWindowPos(w - PANEL_WIDTH, menuBarHeight);
        ImGui.setNextWindowSize(PANEL_WIDTH, h - menuBarHeight);
        if (ImGui.begin(tr("gui.vertexeditor.parameters"), ImGuiWindowFlags.NoMove | ImGuiWindowFlags.NoResize | ImGuiWindowFlags.NoCollapse)) {
            EditorTool tool = state.getCurrentTool();
            EditorToolParams params = state.getToolParams();

            // Each case uses the same pattern: load a value into SLIDER_INT, draw the slider, and
            // write back only when sliderInt returns true, which happens when the user changed it
            // this frame.
            switch (tool) {
                case BRUSH -> {
                    SLIDER_INT[0] = params.getBrushRadius();
                    if (ImGui.sliderInt(tr("gui.vertexeditor.radius"), SLIDER_INT, 1, 100)) params.setBrushRadius(SLIDER_INT[0]);
                    // The CIRCLE radio is shown as selected when the ordinal is 1 and SQUARE when
                    // it is 0, so the highlight depends on the order of the Shape constants.
                    int shape = params.getBrushShape().ordinal();
                    if (ImGui.radioButton(tr(EditorToolParams.Shape.CIRCLE.getTranslationKey()), shape == 1)) params.setBrushShape(EditorToolParams.Shape.CIRCLE);
                    ImGui.sameLine();
                    if (ImGui.radioButton(tr(EditorToolParams.Shape.SQUARE.getTranslationKey()), shape == 0)) params.setBrushShape(EditorToolParams.Shape.SQUARE);
                    drawBlockCombo(tr("gui.vertexeditor.block"), params.getBrushBlock(), params::setBrushBlock);
                    // Reserves an empty 48x48 item; setBlockPreviewRect then reads the rectangle
                    // of this last item, so it must run immediately afterwards.
                    ImGui.dummy(48, 48); // Reserve space for the preview image
                    setBlockPreviewRect(params.getBrushBlock());
                }
                case ERASER -> {
                    // The eraser has a size and shape but no block choice, so no picker or preview
                    // is drawn here.
                    SLIDER_INT[0] = params.getEraserRadius();
                    if (ImGui.sliderInt(tr("gui.vertexeditor.radius"), SLIDER_INT, 1, 100)) params.setEraserRadius(SLIDER_INT[0]);
                    int shape = params.getEraserShape().ordinal();
                    if (ImGui.radioButton(tr(EditorToolParams.Shape.CIRCLE.getTranslationKey()), shape == 1)) params.setEraserShape(EditorToolParams.Shape.CIRCLE);
                    ImGui.sameLine();
                    if (ImGui.radioButton(tr(EditorToolParams.Shape.SQUARE.getTranslationKey()), shape == 0)) params.setEraserShape(EditorToolParams.Shape.SQUARE);
                }
                case BLOCK_FILLER -> {
                    SLIDER_INT[0] = params.getFillerRadius();
                    // The filler allows a much larger radius range, up to 1000.
                    if (ImGui.sliderInt(tr("gui.vertexeditor.radius"), SLIDER_INT, 1, 1000)) params.setFillerRadius(SLIDER_INT[0]);
                    drawBlockCombo(tr("gui.vertexeditor.block"), params.getFillerBlock(), params::setFillerBlock);
                    ImGui.dummy(48, 48);
                    setBlockPreviewRect(params.getFillerBlock());
                }
                case SMOOTH_TERRAIN -> {
                    // This tool has no block setting, so the single-block preview is turned off.
                    BlockPreviewRenderer.setVisible(false);
                    SLIDER_INT[0] = params.getSmoothRadius();
                    if (ImGui.sliderInt(tr("gui.vertexeditor.radius"), SLIDER_INT, 1, 50)) params.setSmoothRadius(SLIDER_INT[0]);
                    SLIDER_INT[0] = params.getSmoothSeverity();
                    // Severity is limited to 1 through 99.
                    if (ImGui.sliderInt(tr("gui.vertexeditor.severity"), SLIDER_INT, 1, 99)) params.setSmoothSeverity(SLIDER_INT[0]);
                    SLIDER_INT[0] = params.getSmoothRatio();
                    if (ImGui.sliderInt(tr("gui.vertexeditor.ratio_smooth"), SLIDER_INT, 1, 100)) params.setSmoothRatio(SLIDER_INT[0]);
                }
                case SURFACE_PAINTER -> {
                    SLIDER_INT[0] = params.getSurfacePainterRadius();
                    if (ImGui.sliderInt(tr("gui.vertexeditor.radius"), SLIDER_INT, 1, 100)) params.setSurfacePainterRadius(SLIDER_INT[0]);
                    int shape = params.getSurfacePainterShape().ordinal();
                    if (ImGui.radioButton(tr(EditorToolParams.Shape.CIRCLE.getTranslationKey()), shape == 1)) params.setSurfacePainterShape(EditorToolParams.Shape.CIRCLE);
                    ImGui.sameLine();
                    if (ImGui.radioButton(tr(EditorToolParams.Shape.SQUARE.getTranslationKey()), shape == 0)) params.setSurfacePainterShape(EditorToolParams.Shape.SQUARE);
                    ImGui.sameLine();
                    // Only the surface painter offers TRIANGLE, which is shown as selected when
                    // the ordinal is 2.
                    if (ImGui.radioButton(tr(EditorToolParams.Shape.TRIANGLE.getTranslationKey()), shape == 2)) params.setSurfacePainterShape(EditorToolParams.Shape.TRIANGLE);
                    // Draws the weighted block list that belongs to this tool.
                    drawPalette(params.getPalette(tool));
                }
                case WALL_BUILDER -> {
                    SLIDER_INT[0] = params.getWallBuilderRadius();
                    if (ImGui.sliderInt(tr("gui.vertexeditor.radius"), SLIDER_INT, 1, 50)) params.setWallBuilderRadius(SLIDER_INT[0]);
                    SLIDER_INT[0] = params.getWallBuilderHeight();
                    if (ImGui.sliderInt(tr("gui.vertexeditor.height"), SLIDER_INT, 1, 128)) params.setWallBuilderHeight(SLIDER_INT[0]);
                    int shape = params.getWallBuilderShape().ordinal();
                    // The wall builder lists SQUARE first; selection still follows ordinal 0 for
                    // SQUARE and 1 for CIRCLE.
                    if (ImGui.radioButton(tr(EditorToolParams.Shape.SQUARE.getTranslationKey()), shape == 0)) params.setWallBuilderShape(EditorToolParams.Shape.SQUARE);
                    ImGui.sameLine();
                    if (ImGui.radioButton(tr(EditorToolParams.Shape.CIRCLE.getTranslationKey()), shape == 1)) params.setWallBuilderShape(EditorToolParams.Shape.CIRCLE);
                    drawPalette(params.getPalette(tool));
                }
                case FLATTEN -> {
                    SLIDER_INT[0] = params.getFlattenRadius();
                    if (ImGui.sliderInt(tr("gui.vertexeditor.radius"), SLIDER_INT, 1, 150)) params.setFlattenRadius(SLIDER_INT[0]);
                }
                case SHATTER -> {
                    // SPHERE is shown as selected when the ordinal is 0 and SQUARE when it is 1.
                    int ss = params.getShatterShape().ordinal();
                    if (ImGui.radioButton(tr(EditorToolParams.ShatterShape.SPHERE.getTranslationKey()), ss == 0)) params.setShatterShape(EditorToolParams.ShatterShape.SPHERE);
                    ImGui.sameLine();
                    if (ImGui.radioButton(tr(EditorToolParams.ShatterShape.SQUARE.getTranslationKey()), ss == 1)) params.setShatterShape(EditorToolParams.ShatterShape.SQUARE);
                    SLIDER_INT[0] = params.getShatterRadius();
                    if (ImGui.sliderInt(tr("gui.vertexeditor.radius"), SLIDER_INT, 1, 50)) params.setShatterRadius(SLIDER_INT[0]);
                    SLIDER_INT[0] = params.getShatterCrackSpacing();
                    if (ImGui.sliderInt(tr("gui.vertexeditor.crack_spacing"), SLIDER_INT, 1, 50)) params.setShatterCrackSpacing(SLIDER_INT[0]);
                    SLIDER_INT[0] = params.getShatterCrackWidth();
                    if (ImGui.sliderInt(tr("gui.vertexeditor.crack_width"), SLIDER_INT, 1, 9)) params.setShatterCrackWidth(SLIDER_INT[0]);
                    // The seed is shown read-only and can only be changed through the randomize
                    // button.
                    ImGui.text(tr("gui.vertexeditor.seed") + ": " + params.getShatterSeed());
                    if (ImGui.button(tr("gui.vertexeditor.randomize_seed"))) params.randomizeShatterSeed();
                }
                case EXTRUDE -> {
                    SLIDER_INT[0] = params.getExtrudeLimit();
                    // Shares the 1 to 10000 range with the magic brush limit.
                    if (ImGui.sliderInt(tr("gui.vertexeditor.limit"), SLIDER_INT, 1, 10000)) params.setExtrudeLimit(SLIDER_INT[0]);
                    SLIDER_INT[0] = params.getExtrudeRepetitions();
                    if (ImGui.sliderInt(tr("gui.vertexeditor.repetitions"), SLIDER_INT, 1, 10)) params.setExtrudeRepetitions(SLIDER_INT[0]);
                    boolean shrink = params.isExtrudeShrink();
                    // The checkbox gets a copy of the flag, so on a click the stored value is
                    // flipped by hand.
                    if (ImGui.checkbox(tr("gui.vertexeditor.shrink"), shrink)) params.setExtrudeShrink(!shrink);
                    SLIDER_INT[0] = params.getExtrudeRadius();
                    if (ImGui.sliderInt(tr("gui.vertexeditor.radius"), SLIDER_INT, 1, 50)) params.setExtrudeRadius(SLIDER_INT[0]);
                    int es = params.getExtrudeShape().ordinal();
                    if (ImGui.radioButton(tr(EditorToolParams.Shape.CIRCLE.getTranslationKey()), es == 1)) params.setExtrudeShape(EditorToolParams.Shape.CIRCLE);
                    ImGui.sameLine();
                    if (ImGui.radioButton(tr(EditorToolParams.Shape.SQUARE.getTranslationKey()), es == 0)) params.setExtrudeShape(EditorToolParams.Shape.SQUARE);
                }
                case PATH_TRACING -> {
                    EditorToolParams.CurveType[] curveTypes = EditorToolParams.CurveType.values();
                    int ct = params.getPathCurveType().ordinal();
                    // values() indices match the ordinals, so ct picks the label for the combo
                    // preview and marks the current entry in the list.
                    if (ImGui.beginCombo(tr("gui.vertexeditor.curve_type"), tr(curveTypes[ct].getTranslationKey()))) {
                        for (int i = 0; i < curveTypes.length; i++) {
                            if (ImGui.selectable(tr(curveTypes[i].getTranslationKey()), ct == i)) params.setPathCurveType(curveTypes[i]);
                        }
                        ImGui.endCombo();
                    }
                    boolean looped = params.isPathLooped();
                    if (ImGui.checkbox(tr("gui.vertexeditor.looped"), looped)) params.setPathLooped(!looped);
                    SLIDER_INT[0] = params.getPathRadius();
                    if (ImGui.sliderInt(tr("gui.vertexeditor.radius"), SLIDER_INT, 1, 50)) params.setPathRadius(SLIDER_INT[0]);
                    int ps = params.getPathShape().ordinal();
                    if (ImGui.radioButton(tr(EditorToolParams.Shape.CIRCLE.getTranslationKey()), ps == 1)) params.setPathShape(EditorToolParams.Shape.CIRCLE);
                    ImGui.sameLine();
                    if (ImGui.radioButton(tr(EditorToolParams.Shape.SQUARE.getTranslationKey()), ps == 0)) params.setPathShape(EditorToolParams.Shape.SQUARE);
                    drawBlockCombo(tr("gui.vertexeditor.block"), params.getPathBlock(), params::setPathBlock);
                    // The translated text is used as a format pattern that receives the point
                    // count, so that translation needs a placeholder for an integer.
                    ImGui.text(String.format(tr("gui.vertexeditor.path_points"), state.getPathTracingPoints().size()));
                    if (ImGui.button(tr("gui.vertexeditor.clear_path"))) state.clearPathTracingPoints();
                    ImGui.sameLine();
                    // Applies the traced path in one step: ToolApplier fills undoList with the
                    // previous block states and toSync with the changes to send.
                    if (ImGui.button(tr("gui.vertexeditor.apply_path"))) {
                        List<WorldEditorState.BlockStateRecord> undoList = new ArrayList<>();
                        List<BlockChangesPacket.BlockChange> toSync = new ArrayList<>();
                        ToolApplier.applyPathTracingPlace(Minecraft.m_91087_().f_91073_, state, undoList, toSync);
                        // Undo is recorded and the points are cleared only if at least one block
                        // changed; otherwise the path is kept so it can be edited and applied
                        // again.
                        if (!undoList.isEmpty()) {
                            state.pushUndo(new WorldEditorState.BlockChange(undoList));
                            state.clearPathTracingPoints();
                        }
                        // Send the changes to the server in chunks of 4096
                        if (!toSync.isEmpty() && Minecraft.m_91087_().m_91403_() != null) {
                            // Splits the changes into packets of at most 4096; for example 10000
                            // changes are sent as 4096, 4096 and 1808. Each subList is copied into
                            // a new ArrayList so a packet does not hold a view of toSync.
                            for (int i = 0; i < toSync.size(); i += 4096) {
                                int end = Math.min(toSync.size(), i + 4096);
                                NetworkHandler.CHANNEL.sendToServer(new BlockChangesPacket(new ArrayList<>(toSync.subList(i, end))));
                            }
                        }
                    }
                }
                case MAGIC_BRUSH -> {
                    // The block limit for the magic brush, from 1 to 10000.
                    SLIDER_INT[0] = params.getMagicBrushLimit();
                    if (ImGui.sliderInt(tr("gui.vertexeditor.limit"), SLIDER_INT, 1, 10000)) params.setMagicBrushLimit(SLIDER_INT[0]);
                    boolean surfaceOnly = params.isMagicBrushSurfaceOnly();
                    if (ImGui.checkbox(tr("gui.vertexeditor.surface_only"), surfaceOnly)) params.setMagicBrushSurfaceOnly(!surfaceOnly);
                    int comp = params.getMagicBrushCompare().ordinal();
                    // The combo preview shows the translated name of the current comparison type,
                    // and the list marks the entry whose ordinal matches it.
                    if (ImGui.beginCombo(tr("gui.vertexeditor.compare"), tr(params.getMagicBrushCompare().getTranslationKey()))) {
                        for (EditorToolParams.CompareType c : EditorToolParams.CompareType.values()) {
                            if (ImGui.selectable(tr(c.getTranslationKey()), comp == c.ordinal())) params.setMagicBrushCompare(c);
                        }
                        ImGui.endCombo();
                    }
                    int selCount = state.getMagicBrushSelected().size();
                    // The green count appears only while the selection holds at least one block.
                    if (selCount > 0) ImGui.textColored(0.4f, 1f, 0.4f, 1f, selCount + " blocks");
                }
                case SELECTION -> {
                    SLIDER_INT[0] = params.getSelectionRadius();
                    if (ImGui.sliderInt(tr("gui.vertexeditor.radius"), SLIDER_INT, 1, 50)) params.setSelectionRadius(SLIDER_INT[0]);
                    int ss = params.getSelectionShape().ordinal();
                    if (ImGui.radioButton(tr(EditorToolParams.Shape.CIRCLE.getTranslationKey()), ss == 1)) params.setSelectionShape(EditorToolParams.Shape.CIRCLE);
                    ImGui.sameLine();
                    if (ImGui.radioButton(tr(EditorToolParams.Shape.SQUARE.getTranslationKey()), ss == 0)) params.setSelectionShape(EditorToolParams.Shape.SQUARE);
                    boolean surfOnly = params.isSelectionSurfaceOnly();
                    if (ImGui.checkbox(tr("gui.vertexeditor.surface_only"), surfOnly)) params.setSelectionSurfaceOnly(!surfOnly);
                    // Uses the flag read before the checkbox, so the depth slider appears or
                    // disappears on the frame after a toggle.
                    if (surfOnly) {
                        SLIDER_INT[0] = params.getSelectionDepth();
                        if (ImGui.sliderInt(tr("gui.vertexeditor.depth"), SLIDER_INT, 1, 10)) params.setSelectionDepth(SLIDER_INT[0]);
                    }
                    // SELECTION shows and clears the same selected-block set used by MAGIC_BRUSH.
                    int selCount = state.getMagicBrushSelected().size();
                    if (selCount > 0) {
                        ImGui.textColored(0.4f, 1f, 0.4f, 1f, selCount + " blocks");
                        if (ImGui.button(tr("gui.vertexeditor.clear_selection"))) state.clearMagicBrushSelected();
                    }
                }
            }

            // The clipboard section is drawn below the settings for every tool.
            ImGui.separator();
            ImGui.text(tr("gui.vertexeditor.clipboard_preview"));
            int clipSize = state.getClipboard().size();
            if (clipSize == 0) {
                ImGui.textDisabled("(empty)");
            } else {
                List<WorldEditorState.BlockStateRecord> clip = state.getClipboard();
                // The bounding box starts at the first record and grows over all records; each
                // size is max minus min plus one, so x values from -3 to 4 give a width of 8.
                int minX = clip.get(0).pos().m_123341_(), minY = clip.get(0).pos().m_123342_(), minZ = clip.get(0).pos().m_123343_();
                int maxX = minX, maxY = minY, maxZ = minZ;
                for (WorldEditorState.BlockStateRecord rec : clip) {
                    BlockPos p = rec.pos();
                    minX = Math.min(minX, p.m_123341_()); minY = Math.min(minY, p.m_123342_()); minZ = Math.min(minZ, p.m_123343_());
                    maxX = Math.max(maxX, p.m_123341_()); maxY = Math.max(maxY, p.m_123342_()); maxZ = Math.max(maxZ, p.m_123343_());
                }
                float prevW = 96, prevH = 96;
                ImGui.text(clipSize + " blocks  [" + (maxX - minX + 1) + " x " + (maxY - minY + 1) + " x " + (maxZ - minZ + 1) + "]");
                // An id of 0 means no rendered preview is available, so only an empty area of the
                // same size is reserved.
                int texId = ClipboardPreviewFramebuffer.getTextureId();
                if (texId != 0) {
                    // Masking with 0xFFFFFFFFL widens the int to a long without sign extension, so
                    // an id with the high bit set stays the same unsigned value.
                    ImGui.image(texId & 0xFFFFFFFFL, prevW, prevH);
                } else {
                    ImGui.dummy(prevW, prevH);
                }
                if (state.isPastePreviewActive()) {
                    ImGui.textColored(0.4f, 1f, 0.4f, 1f, tr("gui.vertexeditor.paste_preview_hint"));
                    // Offset of the paste preview, shown per axis.
                    BlockPos off = state.getPastePreviewOffset();
                    ImGui.text("X:" + off.m_123341_() + " Y:" + off.m_123342_() + " Z:" + off.m_123343_());
                }
            }
            // The delete hint is shown when either a region selection or a set of selected blocks
            // exists.
            if (state.hasSelection() || !state.getMagicBrushSelected().isEmpty()) {
                ImGui.textColored(1f, 0.6f, 0.2f, 1f, tr("gui.vertexeditor.delete_hint"));
            }
        } else {
            // Runs when the parameters window is collapsed or not visible this frame, so no block
            // preview is drawn over the empty space.
            BlockPreviewRenderer.setVisible(false);
        }
        ImGui.end();
    }

    /**
     * Draws an add picker, then one row per entry with a 32x32 block preview, a weight slider when
     * there is more than one entry, and a remove button.
     */
    private static void drawPalette(EditorToolParams.Palette palette) {
        ImGui.separator();
        ImGui.text(tr("gui.vertexeditor.palette"));
        
        // Blocks.f_50016_ is passed as the current value of the add picker, and each picked block
        // is passed to palette::add.
        drawBlockCombo(tr("gui.vertexeditor.add"), Blocks.f_50016_, palette::add); // Default for "add", no preview
        
        if (!palette.entries.isEmpty()) {
            ImGui.spacing();
            for (int i = 0; i < palette.entries.size(); i++) {
                EditorToolParams.PaletteEntry entry = palette.entries.get(i);
                ImGui.pushID(i);

                // Get position *before* placing dummy
                ImVec2 cursorPos = ImGui.getCursorScreenPos();
                ImGui.dummy(32, 32); // Reserve space for the 3D block preview

                // Get clipping data from the *main window*
                ImVec2 clipMin = ImGui.getWindowDrawList().getClipRectMin();
                ImVec2 clipMax = ImGui.getWindowDrawList().getClipRectMax();
                
                // Add this block to the render list
                BlockPreviewRenderer.addBlockListEntry(
                    cursorPos.x, cursorPos.y, 32.0f, 32.0f,
                    clipMin.x, clipMin.y, clipMax.x - clipMin.x, clipMax.y - clipMin.y,
                    entry.block
                );
                
                // With a single entry no weight slider is drawn, since there is nothing to weigh
                // it against.
                if (palette.entries.size() > 1) {
                    ImGui.sameLine();
                    ImGui.setNextItemWidth(100);
                    SLIDER_INT[0] = entry.weight;
                    // Everything after ## is hidden, so the slider shows "%" while "weight" is
                    // used only for its ID.
                    if (ImGui.sliderInt("%##weight", SLIDER_INT, 1, 100)) entry.weight = SLIDER_INT[0];
                }
                ImGui.sameLine();
                // Removing shifts later entries down by one, so i is decremented to process the
                // entry that moved into this index; popID still runs for the pushed ID.
                if (ImGui.button("X")) {
                    palette.entries.remove(i);
                    i--;
                }
                ImGui.popID();
            }
        }
    }

    // Block picker: a button that opens a popup with a searchable grid of 3D block icons
    private static void drawBlockCombo(String label, Block current, Consumer<Block> setter) {
        // The current block's registry key, shown on the button and used to mark the matching icon
        // in the grid.
        String currentId = ForgeRegistries.BLOCKS.getKey(current).toString();
        // The popup id is built from the translated label with spaces replaced by underscores, so
        // "Block" gives ##blockComboPopup_Block; two pickers with the same label share one popup
        // and one search buffer.
        String popupId = "##blockComboPopup_" + label.replace(" ", "_");
        
        if (ImGui.button(label + ": " + currentId)) {
            ImGui.openPopup(popupId);
        }

        if (ImGui.beginPopup(popupId)) {
            // Marks the picker as open for this frame so gameplay input stays blocked while it is
            // shown.
            blockComboPopupOpen = true;

            // Filter search (separate for each popup instance)
            ImString search = BLOCK_SEARCH_BY_POPUP.computeIfAbsent(popupId, k -> new ImString(128));
            ImGui.setNextItemWidth(390);
            ImGui.inputText("##search", search);
            // Typing in the search field also blocks gameplay input.
            if (ImGui.isItemActive() || ImGui.isItemFocused()) {
                blockSearchFocused = true;
            }
            // Matching ignores case and surrounding spaces: "Stone " becomes "stone", which
            // matches ids such as minecraft:stone_bricks.
            String query = search.get().trim().toLowerCase();
            ImGui.separator();

            // Scrollable grid of block icons (3D items)
            float popupW = 400;
            float popupH = 400;

            // endChild is called after this block whether or not beginChild returned true, as
            // ImGui requires.
            if (ImGui.beginChild("blockListScroll", popupW, popupH, false)) {
                float iconSize = 48;
                float spacing = 8.0f;
                float windowVisibleX = ImGui.getWindowPos().x + ImGui.getWindowContentRegionMax().x;

                for (String id : getAllBlockIds()) {
                    // An empty query shows every id; otherwise only ids containing the query are
                    // kept.
                    if (!query.isEmpty() && !id.toLowerCase().contains(query)) continue;

                    // Each id is parsed back and resolved in the registry; ids that cannot be
                    // resolved, or that resolve to Blocks.f_50016_, are skipped.
                    ResourceLocation loc = ResourceLocation.m_135820_(id);
                    // Skip ids that do not resolve to a block
                    Block b = loc != null ? ForgeRegistries.BLOCKS.getValue(loc) : null;
                    if (b == null || b == Blocks.f_50016_) continue;

                    boolean selected = id.equals(currentId);

                    ImGui.pushID(id);
                    
                    // 1. Draw invisible button to handle interaction
                    if (ImGui.invisibleButton(id, iconSize, iconSize)) {
                        setter.accept(b);
                        ImGui.closeCurrentPopup();
                        search.set("");
                    }
                    
                    if (ImGui.isItemHovered()) {
                        ImGui.setTooltip(id);
                    }

                    // 2. Add block to be rendered by the post-GUI renderer
                    ImVec2 min = ImGui.getItemRectMin();
                    ImVec2 max = ImGui.getItemRectMax();
                    
                    // Get clipping data from the scrollable child window
                    ImVec2 clipMin = ImGui.getWindowDrawList().getClipRectMin();
                    ImVec2 clipMax = ImGui.getWindowDrawList().getClipRectMax();
                    
                    BlockPreviewRenderer.addBlockListEntry(
                        min.x, min.y, max.x - min.x, max.y - min.y,
                        clipMin.x, clipMin.y, clipMax.x - clipMin.x, clipMax.y - clipMin.y,
                        b
                    );
                
                    // Same wrapping estimate as the tool panel, using the 48-pixel icon size and
                    // 8-pixel spacing.
                    float lastButtonX = ImGui.getItemRectMax().x;
                    float nextButtonX = lastButtonX + spacing + iconSize;
                    if (nextButtonX < windowVisibleX) {
                        ImGui.sameLine(0, spacing);
                    }

                    // 3. Draw selection border
                    if (selected) {
                         // 0xFF00FF00 in ImGui's packed colour format is opaque green, drawn
                         // around the icon of the current block.
                         ImGui.getWindowDrawList().addRect(min.x, min.y, max.x, max.y, 0xFF00FF00); // Green border
                    }
                    
                    ImGui.popID();
                }
            }
            ImGui.endChild();
            // Closes the popup only on the branch where beginPopup returned true.
            ImGui.endPopup();
        } else if (!ImGui.isPopupOpen(popupId)) {
            // While this picker's popup is neither drawn nor open, the shared list of grid icons
            // is emptied.
            BlockPreviewRenderer.clearBlockList();
        }
    }
    
    // Sets the preview rect for a *single* (non-list) block to the last drawn item
    private static void setBlockPreviewRect(Block block) {
        // Uses the rectangle of the item drawn just before, so it must come directly after the
        // dummy that reserves the preview area; it also sets the block and turns the preview on.
        BlockPreviewRenderer.setBlock(block);
        BlockPreviewRenderer.setVisible(true); // Ensure it's visible if this func is called
        
        // Get position of the item reserved for the preview
        ImVec2 min = ImGui.getItemRectMin();
        ImVec2 max = ImGui.getItemRectMax();
        float mw = max.x - min.x;
        float mh = max.y - min.y;
        
        // For the 48x48 dummy this passes its top-left corner with a width and height of 48.
        BlockPreviewRenderer.setPreviewRect(min.x, min.y, mw, mh);
    }
}
