// Stand-in for Minecraft's GuiGraphics: draws nothing, but keeps the item icons it was asked to
// draw this frame, for the host's text screenshot.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    public static final List<String> ITEMS_DRAWN = new ArrayList<>();

    public void m_280509_(int x1, int y1, int x2, int y2, int color) { }
    public int m_280488_(Font font, String text, int x, int y, int color) { return x; }
    public void m_280163_(ResourceLocation tex, int x, int y, float u, float v, int w, int h, int tw, int th) { }
    public void m_280480_(ItemStack stack, int x, int y) { ITEMS_DRAWN.add(stack + " at (" + x + ", " + y + ")"); }
    public void m_280370_(Font font, ItemStack stack, int x, int y) { }
}
