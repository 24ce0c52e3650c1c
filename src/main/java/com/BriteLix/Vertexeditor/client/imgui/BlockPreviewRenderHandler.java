/*
 * Draws block icons over the GUI while the editor is open, using data published in
 * BlockPreviewRenderer. The Pre phase re-renders the clipboard preview texture when the clipboard
 * has blocks. The Post phase turns window-pixel positions into GUI coordinates and draws one item
 * icon per list entry, each clipped by its own scissor box. When the list is empty, it draws a
 * single icon for the preview block instead.
 */
package com.BriteLix.Vertexeditor.client.imgui;

import com.BriteLix.Vertexeditor.editor.WorldEditorState;
import com.BriteLix.Vertexeditor.editor.WorldEditorStateHolder;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Met à jour le FBO au RenderGuiEvent.Pre, puis dessine les icônes de blocs au RenderGuiEvent.Post.
 */
@Mod.EventBusSubscriber(modid = "vertexeditor", value = Dist.CLIENT)
public final class BlockPreviewRenderHandler {

    @SubscribeEvent
    public static void onRenderGuiPre(RenderGuiEvent.Pre event) {
        // Running in Pre means the clipboard texture is refreshed before GUI drawing starts for
        // the frame.
        if (!WorldEditorStateHolder.get().isEditorOpen()) return;
        WorldEditorState state = WorldEditorStateHolder.get();
        if (!state.getClipboard().isEmpty()) {
            ClipboardPreviewFramebuffer.updateIfNeeded(state.getClipboard());
        }
    }

    @SubscribeEvent
    public static void onRenderGuiPost(RenderGuiEvent.Post event) {
        if (!WorldEditorStateHolder.get().isEditorOpen()) return;
        Minecraft mc = Minecraft.m_91087_();

        GuiGraphics g = event.getGuiGraphics();
        int screenW = event.getWindow().m_85443_();
        int screenH = event.getWindow().m_85444_();
        int guiW = event.getWindow().m_85445_();
        int guiH = event.getWindow().m_85446_();

        RenderSystem.enableScissor(0, 0, screenW, screenH);

        for (BlockPreviewRenderer.Entry e : BlockPreviewRenderer.getBlockListEntries()) {
            // Positions arrive in window pixels and are scaled to GUI units. Example: a
            // 1920px-wide window with a 480-unit GUI maps x = 800 to 200.
            int guiX = (int) (e.x * guiW / screenW);
            int guiY = (int) (e.y * guiH / screenH);
            int scX = (int) e.clipX;
            // Scissor boxes count y from the bottom of the window while the clip rectangle counts
            // from the top. Example: screenH 1080, clipY 100 and clipH 200 give scY = 780.
            int scY = (int) (screenH - (e.clipY + e.clipH));
            int scW = (int) e.clipW;
            int scH = (int) e.clipH;
            // Entries with a zero or negative clip size are skipped entirely, which hides icons
            // whose area is fully clipped.
            if (scW > 0 && scH > 0) {
                RenderSystem.enableScissor(scX, scY, scW, scH);
                ItemStack stack = new ItemStack(e.block);
                g.m_280480_(stack, guiX, guiY);
                g.m_280370_(mc.f_91062_, stack, guiX, guiY);
            }
        }
        RenderSystem.disableScissor();

        // The single preview icon is drawn only when it is visible, a block is set and no list
        // entries exist, so a list always takes priority.
        if (BlockPreviewRenderer.isVisible() && BlockPreviewRenderer.getBlockToPreview() != null
            && BlockPreviewRenderer.getBlockListEntries().isEmpty()) {
            float sx = BlockPreviewRenderer.getScreenX();
            float sy = BlockPreviewRenderer.getScreenY();
            float sw = BlockPreviewRenderer.getScreenW();
            float sh = BlockPreviewRenderer.getScreenH();
            int guiX = (int) (sx * guiW / screenW);
            int guiY = (int) (sy * guiH / screenH);
            int size = (int) Math.min(sw * guiW / screenW, sh * guiH / screenH);
            if (size < 16) size = 16;
            Block block = BlockPreviewRenderer.getBlockToPreview();
            ItemStack stack = new ItemStack(block);
            g.m_280480_(stack, guiX, guiY);
            g.m_280370_(mc.f_91062_, stack, guiX, guiY);
        }
    }
}
