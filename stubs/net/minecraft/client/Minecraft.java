// Stand-in for Minecraft's client: the one instance, holding what the mod reads of it. The host
// example fills it in.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.world.level.Level;

public class Minecraft {
    public static final boolean f_91002_ = false;
    private static Minecraft instance;

    public Level f_91073_;
    public LocalPlayer f_91074_;
    public MultiPlayerGameMode f_91072_;
    public Screen f_91080_;
    public final Options f_91066_ = new Options();
    public final GameRenderer f_91063_ = new GameRenderer();
    public final Font f_91062_ = new Font();
    private final Window window;
    private final TextureManager textureManager = new TextureManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final RenderTarget mainTarget;

    /**
     * Here the constructor takes a ready window and builds only the main render target, whereas
     * Minecraft's own constructor takes its startup configuration and creates the window and the
     * rest itself.
     */
    public Minecraft(Window window) {
        this.window = window;
        mainTarget = new TextureTarget(window.m_85441_(), window.m_85442_(), true, f_91002_);
        instance = this;
    }

    public static Minecraft m_91087_() { return instance; }

    public Window m_91268_() { return window; }
    public ClientPacketListener m_91403_() { return f_91074_ == null ? null : f_91074_.f_108617_; }
    public TextureManager m_91097_() { return textureManager; }
    public BlockRenderDispatcher m_91289_() { return blockRenderer; }
    public RenderBuffers m_91269_() { return renderBuffers; }
    public RenderTarget m_91385_() { return mainTarget; }
}
