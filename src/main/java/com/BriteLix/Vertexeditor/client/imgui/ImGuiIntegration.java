/*
 * Bridges the editor's ImGui interface into the client GUI render pass. On every pre-GUI render
 * event while the editor is open, it lazily creates the ImGui context and backends, copies window
 * size, scale, mouse, typed characters and key states polled from GLFW into ImGui's IO, draws the
 * editor overlay and renders it with the OpenGL 3 backend. Typed characters come from a GLFW char
 * callback installed once at init, which fills a queue that each frame drains. The public
 * mouseOverUi and keyboardOverUi flags expose, after each drawn frame, whether ImGui wants that
 * input, and reloadFont rebuilds the font atlas from a bundled font, falling back to ImGui's
 * default font.
 */
package com.BriteLix.Vertexeditor.client.imgui;

import com.BriteLix.Vertexeditor.editor.WorldEditorState;
import com.BriteLix.Vertexeditor.editor.WorldEditorStateHolder;

import imgui.ImFontAtlas;
import imgui.ImFontConfig;
import imgui.ImGui;
import imgui.ImGuiIO;
import imgui.flag.ImGuiKey;
import imgui.gl3.ImGuiImplGl3;
import imgui.glfw.ImGuiImplGlfw;

import java.io.InputStream;
import java.nio.DoubleBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWCharCallback;

@Mod.EventBusSubscriber(modid = "vertexeditor", value = Dist.CLIENT)
public final class ImGuiIntegration {
    /**
     * Set only after init has run, so the context and backends are created once, on the first
     * frame the editor is open rather than at load.
     */
    private static boolean initialized = false;
    private static ImGuiImplGlfw implGlfw;
    private static ImGuiImplGl3 implGl3;
    private static long windowHandle;
    private static GLFWCharCallback charCallback;
    private static GLFWCharCallback previousCharCallback;
    /**
     * Filled by the char callback and emptied once per frame in onRenderGui; a concurrent queue
     * lets producer and drain interleave without locking.
     */
    private static final ConcurrentLinkedQueue<Integer> inputChars = new ConcurrentLinkedQueue<>();
    /**
     * Written once per drawn frame from ImGui's capture flags; while the editor is closed
     * onRenderGui returns early, so both flags keep the value from the last drawn frame.
     */
    public static volatile boolean mouseOverUi = false;
    public static volatile boolean keyboardOverUi = false;

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Pre event) {
        WorldEditorState state = WorldEditorStateHolder.get();
        // When closed nothing reaches ImGui, not even init, so the context does not exist until
        // the editor is first opened.
        if (!state.isEditorOpen()) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91268_() == null) return;

        long win = mc.m_91268_().m_85439_();
        int w = mc.m_91268_().m_85443_();
        int h = mc.m_91268_().m_85444_();

        // w and h only seed init here; the display size is set again below on every frame, so
        // window resizes are picked up.
        if (!initialized) {
            init(win, w, h);
            initialized = true;
            windowHandle = win;
        }

        ImGuiIO io = ImGui.getIO();
        io.setDisplaySize(w, h);
        float scale = (float) mc.m_91268_().m_85449_();
        io.setDisplayFramebufferScale(scale, scale);
        // Delta time is fixed rather than measured, so ImGui's timers assume 60 frames per second;
        // at 120 fps they advance 2/60 of a second per real 1/60.
        io.setDeltaTime(1f / 60f);

        DoubleBuffer mx = BufferUtils.createDoubleBuffer(1);
        DoubleBuffer my = BufferUtils.createDoubleBuffer(1);
        // Input is polled from GLFW here because the GLFW backend is initialized without
        // installing its own callbacks.
        GLFW.glfwGetCursorPos(win, mx, my);
        io.setMousePos((float) mx.get(0), (float) my.get(0));
        
        // Indices 0, 1 and 2 are ImGui's left, right and middle buttons, each set to the live
        // pressed state.
        io.setMouseDown(0, GLFW.glfwGetMouseButton(win, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS);
        io.setMouseDown(1, GLFW.glfwGetMouseButton(win, GLFW.GLFW_MOUSE_BUTTON_RIGHT) == GLFW.GLFW_PRESS);
        io.setMouseDown(2, GLFW.glfwGetMouseButton(win, GLFW.GLFW_MOUSE_BUTTON_MIDDLE) == GLFW.GLFW_PRESS);

        // Hands over every character queued since the last frame, in the order it was typed.
        Integer c;
        while ((c = inputChars.poll()) != null) {
            io.addInputCharacter(c);
        }
        
        // Each modifier counts as held if either its left or right key is down.
        boolean ctrl = GLFW.glfwGetKey(win, GLFW.GLFW_KEY_LEFT_CONTROL) == GLFW.GLFW_PRESS || GLFW.glfwGetKey(win, GLFW.GLFW_KEY_RIGHT_CONTROL) == GLFW.GLFW_PRESS;
        boolean shift = GLFW.glfwGetKey(win, GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS || GLFW.glfwGetKey(win, GLFW.GLFW_KEY_RIGHT_SHIFT) == GLFW.GLFW_PRESS;
        boolean alt = GLFW.glfwGetKey(win, GLFW.GLFW_KEY_LEFT_ALT) == GLFW.GLFW_PRESS || GLFW.glfwGetKey(win, GLFW.GLFW_KEY_RIGHT_ALT) == GLFW.GLFW_PRESS;
        io.setKeyCtrl(ctrl);
        io.setKeyShift(shift);
        io.setKeyAlt(alt);
        
        feedImGuiKeysFromGlfw(io, win);
        
        // Both backends start their frame before ImGui.newFrame, and all overlay drawing must
        // happen between ImGui.newFrame and ImGui.render.
        implGl3.newFrame();
        implGlfw.newFrame();
        ImGui.newFrame();

        // The preview renderer is reset before the overlay runs, so only what the overlay sets up
        // this frame is shown.
        BlockPreviewRenderer.clearBlockList();
        BlockPreviewRenderer.setVisible(false);

        ImGuiEditorOverlay.draw();

        // Read after the overlay is built so they reflect the windows and widgets of this very
        // frame.
        mouseOverUi = io.getWantCaptureMouse();
        keyboardOverUi = io.getWantCaptureKeyboard();

        ImGui.render();
        implGl3.renderDrawData(ImGui.getDrawData());
    }

    /**
     * Sends the key's current state as an event on every call, whether or not it changed since the
     * last frame.
     */
    private static void putKey(ImGuiIO io, long win, int glfwKey, int imguiKey) {
        boolean down = GLFW.glfwGetKey(win, glfwKey) == GLFW.GLFW_PRESS;
        io.addKeyEvent(imguiKey, down);
    }

    private static void feedImGuiKeysFromGlfw(ImGuiIO io, long win) {
        putKey(io, win, GLFW.GLFW_KEY_UP, ImGuiKey.UpArrow);
        putKey(io, win, GLFW.GLFW_KEY_DOWN, ImGuiKey.DownArrow);
        putKey(io, win, GLFW.GLFW_KEY_LEFT, ImGuiKey.LeftArrow);
        putKey(io, win, GLFW.GLFW_KEY_RIGHT, ImGuiKey.RightArrow);
        putKey(io, win, GLFW.GLFW_KEY_ENTER, ImGuiKey.Enter);
        putKey(io, win, GLFW.GLFW_KEY_KP_ENTER, ImGuiKey.KeypadEnter);
        putKey(io, win, GLFW.GLFW_KEY_ESCAPE, ImGuiKey.Escape);
        putKey(io, win, GLFW.GLFW_KEY_SPACE, ImGuiKey.Space);
        putKey(io, win, GLFW.GLFW_KEY_BACKSPACE, ImGuiKey.Backspace);
        putKey(io, win, GLFW.GLFW_KEY_TAB, ImGuiKey.Tab);
        putKey(io, win, GLFW.GLFW_KEY_PAGE_UP, ImGuiKey.PageUp);
        putKey(io, win, GLFW.GLFW_KEY_PAGE_DOWN, ImGuiKey.PageDown);
        putKey(io, win, GLFW.GLFW_KEY_HOME, ImGuiKey.Home);
        putKey(io, win, GLFW.GLFW_KEY_END, ImGuiKey.End);
        putKey(io, win, GLFW.GLFW_KEY_INSERT, ImGuiKey.Insert);
        putKey(io, win, GLFW.GLFW_KEY_DELETE, ImGuiKey.Delete);
        putKey(io, win, GLFW.GLFW_KEY_LEFT_CONTROL, ImGuiKey.LeftCtrl);
        putKey(io, win, GLFW.GLFW_KEY_RIGHT_CONTROL, ImGuiKey.RightCtrl);
        putKey(io, win, GLFW.GLFW_KEY_LEFT_SHIFT, ImGuiKey.LeftShift);
        putKey(io, win, GLFW.GLFW_KEY_RIGHT_SHIFT, ImGuiKey.RightShift);
        putKey(io, win, GLFW.GLFW_KEY_LEFT_ALT, ImGuiKey.LeftAlt);
        putKey(io, win, GLFW.GLFW_KEY_RIGHT_ALT, ImGuiKey.RightAlt);
        // GLFW codes for A to Z and ImGuiKey.A to ImGuiKey.Z are both contiguous, so one offset
        // maps both; i = 2 pairs GLFW_KEY_C with ImGuiKey.C.
        for (int i = 0; i < 26; i++) {
            putKey(io, win, GLFW.GLFW_KEY_A + i, ImGuiKey.A + i);
        }

        putKey(io, win, GLFW.GLFW_KEY_0, ImGuiKey._0);
        putKey(io, win, GLFW.GLFW_KEY_1, ImGuiKey._1);
        putKey(io, win, GLFW.GLFW_KEY_2, ImGuiKey._2);
        putKey(io, win, GLFW.GLFW_KEY_3, ImGuiKey._3);
        putKey(io, win, GLFW.GLFW_KEY_4, ImGuiKey._4);
        putKey(io, win, GLFW.GLFW_KEY_5, ImGuiKey._5);
        putKey(io, win, GLFW.GLFW_KEY_6, ImGuiKey._6);
        putKey(io, win, GLFW.GLFW_KEY_7, ImGuiKey._7);
        putKey(io, win, GLFW.GLFW_KEY_8, ImGuiKey._8);
        putKey(io, win, GLFW.GLFW_KEY_9, ImGuiKey._9);

        putKey(io, win, GLFW.GLFW_KEY_MINUS, ImGuiKey.Minus);
        putKey(io, win, GLFW.GLFW_KEY_EQUAL, ImGuiKey.Equal);
        putKey(io, win, GLFW.GLFW_KEY_LEFT_BRACKET, ImGuiKey.LeftBracket);
        putKey(io, win, GLFW.GLFW_KEY_RIGHT_BRACKET, ImGuiKey.RightBracket);
        putKey(io, win, GLFW.GLFW_KEY_SEMICOLON, ImGuiKey.Semicolon);
        putKey(io, win, GLFW.GLFW_KEY_APOSTROPHE, ImGuiKey.Apostrophe);
        putKey(io, win, GLFW.GLFW_KEY_COMMA, ImGuiKey.Comma);
        putKey(io, win, GLFW.GLFW_KEY_PERIOD, ImGuiKey.Period);
        putKey(io, win, GLFW.GLFW_KEY_SLASH, ImGuiKey.Slash);
        putKey(io, win, GLFW.GLFW_KEY_GRAVE_ACCENT, ImGuiKey.GraveAccent);
        putKey(io, win, GLFW.GLFW_KEY_BACKSLASH, ImGuiKey.Backslash);

    }

    /**
     * Order matters: reloadFont needs implGl3 assigned, and the char callback is installed last.
     */
    private static void init(long win, int w, int h) {
        ImGui.createContext();
        ImGuiIO io = ImGui.getIO();
        io.setDisplaySize(w, h);
        // A null ini filename keeps ImGui from loading or saving window layout to disk.
        io.setIniFilename(null);

        implGlfw = new ImGuiImplGlfw();
        implGl3 = new ImGuiImplGl3();
        // Passing false leaves the window's GLFW callbacks untouched, which is why onRenderGui
        // feeds mouse and keys itself.
        implGlfw.init(win, false);
        implGl3.init("#version 150");

        // Must follow the implGl3 assignment, since reloadFont does nothing while implGl3 is null.
        reloadFont();

        // Characters are queued only while the editor is open, so typing during normal play is not
        // replayed into ImGui later. glfwSetCharCallback replaces any char callback the window
        // already had, so that one is kept and handed the characters while the editor is closed.
        charCallback = GLFWCharCallback.create((window, codepoint) -> {
            if (WorldEditorStateHolder.get().isEditorOpen()) {
                inputChars.add(codepoint);
            } else if (previousCharCallback != null) {
                previousCharCallback.invoke(window, codepoint);
            }
        });
        // glfwSetCharCallback returns the callback it replaced, possibly null, which the lambda
        // forwards to while the editor is closed.
        previousCharCallback = GLFW.glfwSetCharCallback(win, charCallback);
    }

    /**
     * Clears and rebuilds the atlas from the bundled font, or the default font when the resource
     * is missing; any failure retries with the default font, and a second failure is only printed.
     * Before init it does nothing.
     */
    public static void reloadFont() {
        if (implGl3 == null) {
            return;
        }

        try {
            ImGuiIO io = ImGui.getIO();
            ImFontAtlas fonts = io.getFonts();
            fonts.clear();

            String path = getFontPath("Montserrat-Medium.ttf");
            if (path != null) {
                ImFontConfig config = new ImFontConfig();
                // With merge mode off the font is added as a standalone font rather than merged
                // into a previous one.
                config.setMergeMode(false);
                try {
                    fonts.addFontFromFileTTF(path, 18f, config, fonts.getGlyphRangesDefault());
                } finally {
                    // The config wraps native memory, so it is destroyed even when loading throws.
                    config.destroy();
                }
            } else {
                fonts.addFontDefault();
            }
            fonts.build();
            // Text is drawn from this texture, so it must be recreated after every atlas build.
            implGl3.createFontsTexture();
            
        } catch (Throwable t) {
            try {
                ImGuiIO io = ImGui.getIO();
                ImFontAtlas fonts = io.getFonts();
                fonts.clear();
                fonts.addFontDefault();
                fonts.build();
                if (implGl3 != null) {
                    implGl3.createFontsTexture();
                }
            } catch (Throwable t2) {
                t2.printStackTrace();
            }
        }
    }

    /**
     * addFontFromFileTTF needs a file path, so the classpath resource is copied to a temporary
     * file and its path returned; null means the resource was absent or copying failed. For
     * "Montserrat-Medium.ttf" the extension is ".ttf" and the prefix "Montserrat-Medium", giving a
     * temp name starting with "vertex_Montserrat-Medium" and ending in ".ttf".
     */
    private static String getFontPath(String fontName) {
        try (InputStream in = ImGuiIntegration.class.getResourceAsStream("/assets/vertexeditor/font/" + fontName)) {
            if (in == null) return null;

            String extension = ".ttf";
            String prefix = fontName;

            if (fontName.contains(".")) {
                extension = fontName.substring(fontName.lastIndexOf("."));
                prefix = fontName.substring(0, fontName.lastIndexOf("."));
            }
            prefix = prefix.replaceAll("[^a-zA-Z0-9-_\\.]", "_");

            // Prefixes shorter than three characters get "font" appended, so "a" becomes "afont".
            if (prefix.length() < 3) prefix += "font";

            Path temp = Files.createTempFile("vertex_" + prefix, extension);
            // Removed when the JVM exits; each call creates a new file.
            temp.toFile().deleteOnExit();
            Files.copy(in, temp, StandardCopyOption.REPLACE_EXISTING);
            return temp.toAbsolutePath().toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
