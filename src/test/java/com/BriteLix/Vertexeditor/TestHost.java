package com.BriteLix.Vertexeditor;

import com.BriteLix.Vertexeditor.editor.EditorTool;
import com.BriteLix.Vertexeditor.editor.EditorToolParams;
import com.BriteLix.Vertexeditor.editor.WorldEditorState;
import com.BriteLix.Vertexeditor.editor.WorldEditorStateHolder;

import imgui.ImGui;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.HostExample;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWNativeX11;

/**
 * The host example, made once per test JVM (surefire forks one per test class), and the real
 * keyboard and mouse of its window, driven through the X server with xdotool.
 */
public final class TestHost {
    private static HostExample host;
    private static Map<BlockPos, BlockState> clientStart, serverStart;
    /** What the game's own char callback, set on the window before the mod runs, was handed. */
    public static final StringBuilder GAME_TYPED = new StringBuilder();

    public static HostExample host() throws Exception {
        if (host == null) {
            host = new HostExample();
            clientStart = host.mc.f_91073_.copyBlocks();
            serverStart = host.serverLevel.copyBlocks();
            GLFW.glfwSetCharCallback(host.window, (window, codepoint) -> GAME_TYPED.appendCodePoint(codepoint));
            xdotool("windowfocus", "--sync", String.valueOf(GLFWNativeX11.glfwGetX11Window(host.window)));
        }
        return host;
    }

    public static Minecraft mc() throws Exception {
        return host().mc;
    }

    /**
     * Editor closed, nothing selected or copied, no history, the brush with the parameters the
     * tests change at their defaults, the player back at the start, and both worlds as the host
     * made them.
     */
    public static WorldEditorState reset() throws Exception {
        host();
        WorldEditorState state = WorldEditorStateHolder.get();
        if (state.isEditorOpen()) press("Shift_R");
        for (int i = 0; i < 5; i++) host.tick();
        restore(host.mc.f_91073_, clientStart);
        restore(host.serverLevel, serverStart);
        state.setSelection(null, null);
        state.setClipboard(null);
        state.clearMagicBrushSelected();
        state.clearPathTracingPoints();
        state.setPastePreviewActive(false);
        state.setCurrentTool(EditorTool.BRUSH);
        EditorToolParams params = state.getToolParams();
        params.setBrushRadius(5);
        params.setBrushBlock(Blocks.f_50069_);
        params.setFillerRadius(10);
        for (EditorTool tool : EditorTool.values()) params.getPalette(tool).entries.clear();
        while (state.popUndo() != null) { }
        while (state.popRedo() != null) { }
        mc().f_91074_.setPos(new Vec3(0.5, 16, -12.5));
        mc().f_91074_.m_146922_(0f);
        mc().f_91074_.m_146926_(50f);
        return state;
    }

    /** Opens the editor on a reset state; a click in the world closes any popup left open. */
    public static WorldEditorState openEditor() throws Exception {
        WorldEditorState state = reset();
        press("Shift_R");
        click(1, 640, 600);
        return state;
    }

    /** How many positions of the level differ from the blocks it had before. */
    public static int changed(Level level, Map<BlockPos, BlockState> before) {
        return HostExample.changes(before, level.copyBlocks()).values().stream().mapToInt(Integer::intValue).sum();
    }

    private static void restore(Level level, Map<BlockPos, BlockState> start) {
        Set<BlockPos> all = new HashSet<>(start.keySet());
        all.addAll(level.copyBlocks().keySet());
        for (BlockPos p : all) level.m_7731_(p, start.getOrDefault(p, Blocks.f_50016_.m_49966_()), 3);
    }

    /** Holds the keys down for one tick of the host, then lets them go for another. */
    public static void press(String... keys) throws Exception {
        xdotool(args("keydown", keys));
        waitFor(() -> GLFW.glfwGetKey(host.window, keyCode(keys[keys.length - 1])) == GLFW.GLFW_PRESS);
        host.tick();
        xdotool(args("keyup", keys));
        waitFor(() -> GLFW.glfwGetKey(host.window, keyCode(keys[keys.length - 1])) == GLFW.GLFW_RELEASE);
        host.tick();
    }

    /** Moves the pointer, then presses a mouse button (1 left, 3 right) there for one tick. */
    public static void click(int button, int x, int y) throws Exception {
        moveTo(x, y);
        buttonDown(button);
        buttonUp(button);
    }

    /** Moves the pointer and lets a tick see it there, as a hand moving the mouse would. */
    public static void moveTo(int x, int y) throws Exception {
        host();
        GLFW.glfwSetCursorPos(host.window, x, y);
        host.tick();
    }

    public static void buttonDown(int button) throws Exception {
        xdotool("mousedown", String.valueOf(button));
        waitFor(() -> GLFW.glfwGetMouseButton(host.window, glfwButton(button)) == GLFW.GLFW_PRESS);
        host.tick();
    }

    public static void buttonUp(int button) throws Exception {
        xdotool("mouseup", String.valueOf(button));
        waitFor(() -> GLFW.glfwGetMouseButton(host.window, glfwButton(button)) == GLFW.GLFW_RELEASE);
        host.tick();
    }

    /** Clicks the middle of the widget whose line in the last ImGui frame starts so. */
    public static void clickWidget(String line) throws Exception {
        int[] c = widget(line);
        click(1, c[0], c[1]);
    }

    /** The middle of the widget whose line in the last ImGui frame starts so. */
    public static int[] widget(String line) {
        for (String l : ImGui.lastFrame()) {
            Matcher m = Pattern.compile("\\[x (-?\\d+)\\.\\.(-?\\d+), y (-?\\d+)\\.\\.(-?\\d+)]").matcher(l);
            if (l.trim().startsWith(line) && m.find()) {
                return new int[] {(Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(2))) / 2,
                        (Integer.parseInt(m.group(3)) + Integer.parseInt(m.group(4))) / 2};
            }
        }
        throw new AssertionError("no widget " + line + " in\n" + String.join("\n", ImGui.lastFrame()));
    }

    /** Types text into the window, a character at a time, as a keyboard would. */
    public static void type(String text) throws Exception {
        xdotool("type", "--delay", "20", text);
        Thread.sleep(100);
        host.tick();
    }

    private static int glfwButton(int xButton) {
        return xButton == 1 ? GLFW.GLFW_MOUSE_BUTTON_LEFT : GLFW.GLFW_MOUSE_BUTTON_RIGHT;
    }

    private static String[] args(String verb, String... keys) {
        return new String[] {verb, String.join("+", keys)};
    }

    private static int keyCode(String key) {
        return switch (key) {
            case "Shift_R" -> GLFW.GLFW_KEY_RIGHT_SHIFT;
            case "Delete" -> GLFW.GLFW_KEY_DELETE;
            case "Return" -> GLFW.GLFW_KEY_ENTER;
            case "space" -> GLFW.GLFW_KEY_SPACE;
            default -> GLFW.GLFW_KEY_A + Character.toUpperCase(key.charAt(0)) - 'A';
        };
    }

    private static void waitFor(BooleanSupplier seen) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            GLFW.glfwPollEvents();
            if (seen.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("the window did not get the input");
    }

    private static void xdotool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = "xdotool";
        System.arraycopy(args, 0, command, 1, args.length);
        if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) throw new AssertionError("xdotool failed");
    }
}
