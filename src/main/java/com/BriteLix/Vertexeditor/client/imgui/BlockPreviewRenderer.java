/*
 * Static state shared between the code that lays out the editor UI and BlockPreviewRenderHandler.
 * Callers publish a preview rectangle, a block and a visibility flag, and queue list entries, and
 * the handler reads them back when drawing. Nothing here draws anything itself.
 */
package com.BriteLix.Vertexeditor.client.imgui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.Block;

/**
 * État partagé de l'aperçu des blocs : rectangle d'aperçu, bloc affiché et liste des blocs à dessiner.
 */
public final class BlockPreviewRenderer {

    /**
     * Holds one icon in the block list: x and y are its window-pixel position, and the clip
     * rectangle uses a top-left origin that the handler flips for scissoring.
     */
    public static final class Entry {
        public final float x, y, w, h;
        public final float clipX, clipY, clipW, clipH;
        public final Block block;
        public Entry(float x, float y, float w, float h, float clipX, float clipY, float clipW, float clipH, Block block) {
            this.x = x; this.y = y; this.w = w; this.h = h;
            this.clipX = clipX; this.clipY = clipY; this.clipW = clipW; this.clipH = clipH;
            this.block = block;
        }
    }

    /**
     * The preview rectangle defaults to 48x48 at the origin until setPreviewRect is called.
     */
    private static float screenX, screenY, screenW = 48, screenH = 48;
    private static Block blockToPreview;
    private static boolean visible;
    private static final List<Entry> listEntries = new ArrayList<>();

    public static void setPreviewRect(float x, float y, float w, float h) {
        screenX = x;
        screenY = y;
        screenW = w;
        screenH = h;
    }

    public static void setBlock(Block block) {
        blockToPreview = block;
    }

    public static void setVisible(boolean v) {
        visible = v;
    }

    /**
     * Entries are never removed except here, so the list keeps growing unless it is cleared before
     * each round of additions.
     */
    public static void clearBlockList() {
        listEntries.clear();
    }

    /** Ajoute une entrée à la liste des blocs, dessinée en Post avec des icônes d'item. */
    public static void addBlockListEntry(float x, float y, float w, float h,
            float clipX, float clipY, float clipW, float clipH, Block block) {
        listEntries.add(new Entry(x, y, w, h, clipX, clipY, clipW, clipH, block));
    }

    /**
     * Returns the live list itself, so entries added or cleared later show up through this
     * reference.
     */
    public static List<Entry> getBlockListEntries() {
        return listEntries;
    }

    public static float getScreenX() { return screenX; }
    public static float getScreenY() { return screenY; }
    public static float getScreenW() { return screenW; }
    public static float getScreenH() { return screenH; }
    public static Block getBlockToPreview() { return blockToPreview; }
    public static boolean isVisible() { return visible; }

}
