/*
 * Lays out a fixed-width tool panel for the world editor: a framed header, one row per tool with
 * icon, translated name and description, and a per-tool options section made of sliders, shape
 * buttons and a block label. Each option helper draws at the y it is given and returns the y for
 * the next row, so drawToolOptions passes y through them in sequence. Sliders and shape buttons
 * test lastMouseX and lastMouseY against their own rectangles and poll the left mouse button
 * through GLFW, writing changes straight into EditorToolParams through the setter they are handed.
 */
package com.BriteLix.Vertexeditor.client;

import com.BriteLix.Vertexeditor.editor.EditorTool;
import com.BriteLix.Vertexeditor.editor.EditorToolParams;
import com.BriteLix.Vertexeditor.editor.WorldEditorState;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.lwjgl.glfw.GLFW;

/**
 * Overlay de l'éditeur : ancien panel custom, remplacé par ImGui.
 */
@Mod.EventBusSubscriber(modid = "vertexeditor", value = Dist.CLIENT)
public class EditorOverlay {

    /** Utiliser ImGui au lieu du panel custom ; ce handler ne rend rien. */
    private static final boolean USE_IMGUI = true;

    private static final ResourceLocation PLACEHOLDER = new ResourceLocation("vertexeditor", "textures/gui/placeholder.png");
    /**
     * Content width is PANEL_WIDTH minus padding on both sides, 220 - 2 * 8 = 204, and tool
     * buttons and slider tracks derive their widths from it.
     */
    private static final int PANEL_WIDTH = 220;
    private static final int TOOL_ICON_SIZE = 48;
    private static final int SLIDER_HEIGHT = 20;
    private static final int PADDING = 8;
    private static final int HEADER_HEIGHT = 24;

    /**
     * Colours are packed ARGB with alpha in the high byte, so BG_COLOR is slightly translucent and
     * HOVER_COLOR is a faint white wash.
     */
    private static final int BG_COLOR = 0xE01A1A1A;
    private static final int BORDER_COLOR = 0xFF404040;
    private static final int SLIDER_TRACK = 0xFF505050;
    private static final int SLIDER_FILL = 0xFF4A90D9;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int HOVER_COLOR = 0x40FFFFFF;

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Pre event) {
    }

    /**
     * Paints the full background first, then a 2px strip along the top edge and a 2px line ending
     * at HEADER_HEIGHT, so the title sits between them, inset by PADDING.
     */
    private static void drawPanel(GuiGraphics g, int x, int y, int w, int h, String title) {
        g.m_280509_(x, y, x + w, y + h, BG_COLOR);
        g.m_280509_(x, y, x + w, y + 2, BORDER_COLOR);
        g.m_280509_(x, y + HEADER_HEIGHT - 2, x + w, y + HEADER_HEIGHT, BORDER_COLOR);
        g.m_280488_(Minecraft.m_91087_().f_91062_, title, x + PADDING, y + PADDING, TEXT_COLOR);
    }

    /**
     * The button spans the 204px content width; when selected, a highlight 2px larger on every
     * side is drawn first so the icon and text land on top of it.
     */
    private static void drawToolButton(GuiGraphics g, int x, int y, EditorTool tool, boolean selected) {
        int w = PANEL_WIDTH - PADDING * 2;
        int h = TOOL_ICON_SIZE;
        if (selected) {
            g.m_280509_(x - 2, y - 2, x + w + 2, y + h + 2, 0x604A90D9);
        }
        // Any exception from drawing the placeholder icon is swallowed so the name and description
        // are still drawn.
        try {
            g.m_280163_(PLACEHOLDER, x, y, 0, 0, TOOL_ICON_SIZE, TOOL_ICON_SIZE, TOOL_ICON_SIZE, TOOL_ICON_SIZE);
        } catch (Exception ignored) { }
        // Text starts 8px right of the 48px icon, with the name at y + 4 and the grey description
        // at y + 20.
        g.m_280488_(Minecraft.m_91087_().f_91062_, I18n.m_118938_(tool.getTranslationKey()), x + TOOL_ICON_SIZE + 8, y + 4, TEXT_COLOR);
        g.m_280488_(Minecraft.m_91087_().f_91062_, I18n.m_118938_(tool.getDescriptionKey()), x + TOOL_ICON_SIZE + 8, y + 20, 0xFFAAAAAA);
    }

    /**
     * Rows for the current tool are stacked by feeding each helper's returned y into the next;
     * sliders take lineH (28px), and shape rows take 50px because drawShapeChoice returns y +
     * lineH + 22.
     */
    private static void drawToolOptions(GuiGraphics g, int x, int y, WorldEditorState state) {
        EditorTool tool = state.getCurrentTool();
        EditorToolParams params = state.getToolParams();
        int lineH = 28;

        switch (tool) {
            case BRUSH:
                y = drawSlider(g, x, y, "Radius", params.getBrushRadius(), 1, 100, lineH, "brush_radius", v -> params.setBrushRadius(v));
                y = drawShapeChoice(g, x, y, "Forme", params.getBrushShape(), lineH, params::setBrushShape);
                y = drawBlockChoice(g, x, y, params.getBrushBlock(), p -> params.setBrushBlock(p));
                break;
            case ERASER:
                y = drawSlider(g, x, y, "Radius", params.getEraserRadius(), 1, 100, lineH, "eraser_radius", v -> params.setEraserRadius(v));
                y = drawShapeChoice(g, x, y, "Forme", params.getEraserShape(), lineH, params::setEraserShape);
                break;
            case BLOCK_FILLER:
                // The filler radius allows up to 1000 where brush and eraser stop at 100.
                y = drawSlider(g, x, y, "Radius", params.getFillerRadius(), 1, 1000, lineH, "filler_radius", v -> params.setFillerRadius(v));
                y = drawBlockChoice(g, x, y, params.getFillerBlock(), p -> params.setFillerBlock(p));
                break;
            case SMOOTH_TERRAIN:
                y = drawSlider(g, x, y, "S\u00e9v\u00e9rit\u00e9 %", params.getSmoothSeverity(), 1, 99, lineH, "smooth_severity", v -> params.setSmoothSeverity(v));
                y = drawSlider(g, x, y, "Ratio Lissage/Effac\u00e9", params.getSmoothRatio(), 1, 100, lineH, "smooth_ratio", v -> params.setSmoothRatio(v));
                break;
            case SURFACE_PAINTER:
            case WALL_BUILDER:
            case FLATTEN:
                // These three tools get a single notice line and no controls in this panel.
                g.m_280488_(Minecraft.m_91087_().f_91062_, "New features unsupported in Legacy UI", x, y, TEXT_COLOR);
                break;
        }
    }

    /**
     * Draws "label: value", a 6px track 12px below it, and an 8px thumb. The thumb's travel is
     * trackW - 8, so at max it ends flush with the track. Example: value 50 in 1..100 with trackW
     * 196 gives t = 49 / 99 ≈ 0.495 and thumbX = x + 93. Math.max(1, ...) avoids dividing by zero
     * when min equals max.
     */
    private static int drawSlider(GuiGraphics g, int x, int y, String label, int value, int min, int max, int lineH, String id, IntConsumer setter) {
        g.m_280488_(Minecraft.m_91087_().f_91062_, label + ": " + value, x, y, TEXT_COLOR);
        int trackY = y + 12;
        int trackW = PANEL_WIDTH - PADDING * 2 - 8;
        g.m_280509_(x, trackY, x + trackW, trackY + 6, SLIDER_TRACK);
        float t = (value - min) / (float) Math.max(1, max - min);
        int thumbX = x + (int)(t * (trackW - 8));
        g.m_280509_(thumbX, trackY - 2, thumbX + 8, trackY + 8, SLIDER_FILL);
        if (lastMouseX >= x && lastMouseX <= x + trackW && lastMouseY >= trackY - 2 && lastMouseY <= trackY + 8
            && GLFW.glfwGetMouseButton(Minecraft.m_91087_().m_91268_().m_85439_(), GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS) {
            // Maps the mouse position across the whole track onto max - min + 1 steps, then clamps
            // the result. Example: 1..100 on a 196px track, clicking at x + 98 gives 1 + (int)(0.5
            // * 100) = 51. Clicking at the right edge gives 101, which is clamped to 100.
            int newVal = min + (int)(((float)(lastMouseX - x) / trackW) * (max - min + 1));
            setter.accept(Math.max(min, Math.min(max, newVal)));
        }
        return y + lineH;
    }

    /**
     * Splits 188px evenly among the Shape values with 4px gaps. With three shapes each button is
     * 62px wide, at offsets 0, 66 and 132. The button under the mouse while the left button is
     * held is passed to the setter.
     */
    private static int drawShapeChoice(GuiGraphics g, int x, int y, String label, EditorToolParams.Shape current, int lineH, Consumer<EditorToolParams.Shape> setter) {
        g.m_280488_(Minecraft.m_91087_().f_91062_, label, x, y, TEXT_COLOR);
        int by = y + 14;
        int btnW = 188 / EditorToolParams.Shape.values().length;
        for (int i = 0; i < EditorToolParams.Shape.values().length; i++) {
            int bx = x + i * (btnW + 4);
            EditorToolParams.Shape s = EditorToolParams.Shape.values()[i];
            boolean sel = current == s;
            g.m_280509_(bx, by, bx + btnW, by + 18, sel ? SLIDER_FILL : SLIDER_TRACK);
            g.m_280488_(Minecraft.m_91087_().f_91062_, I18n.m_118938_(s.getTranslationKey()), bx + 4, by + 4, TEXT_COLOR);
            if (lastMouseX >= bx && lastMouseX <= bx + btnW && lastMouseY >= by && lastMouseY <= by + 18
                && GLFW.glfwGetMouseButton(Minecraft.m_91087_().m_91268_().m_85439_(), GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS) {
                setter.accept(s);
            }
        }
        // The extra 22px accounts for the 18px button row drawn 14px below the label.
        return y + lineH + 22;
    }

    /**
     * Shows only the registry name of the block; names longer than 22 characters become their
     * first 20 characters plus "..", so the line never exceeds 22. The returned offset of 42
     * covers the label, the name and spacing.
     */
    private static int drawBlockChoice(GuiGraphics g, int x, int y, Block current, Consumer<Block> setter) {
        g.m_280488_(Minecraft.m_91087_().f_91062_, "Bloc", x, y, TEXT_COLOR);
        String name = ForgeRegistries.BLOCKS.getKey(current).toString();
        if (name.length() > 22) name = name.substring(0, 20) + "..";
        g.m_280488_(Minecraft.m_91087_().f_91062_, name, x, y + 14, 0xFFCCCCCC);
        return y + 20 + 8 + 14;
    }

    @FunctionalInterface
    private interface IntConsumer { void accept(int v); }

    /**
     * The hit tests compare these directly with drawing coordinates, so they have to be in the
     * same GUI space.
     */
    private static int lastMouseX;
    private static int lastMouseY;
    private static boolean wasLeftPressed;

}
