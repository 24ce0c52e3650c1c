// Stand-in for imgui-java's ImGuiIO (its natives are not served): the display size and the mouse,
// keys and characters fed in each frame.
package imgui;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

public class ImGuiIO {
    float displayW, displayH, mouseX, mouseY;
    final boolean[] mouseDown = new boolean[5];
    final Queue<Integer> chars = new ArrayDeque<>();
    final Map<Integer, Boolean> keys = new HashMap<>();
    final Map<Integer, Boolean> keysLastFrame = new HashMap<>();
    private final ImFontAtlas fonts = new ImFontAtlas();

    public void setDisplaySize(float w, float h) { displayW = w; displayH = h; }
    public float getDisplaySizeX() { return displayW; }
    public float getDisplaySizeY() { return displayH; }
    /**
     * Unlike imgui-java, which stores these in the native IO, these three setters drop their
     * values.
     */
    public void setDisplayFramebufferScale(float x, float y) { }
    public void setDeltaTime(float seconds) { }
    public void setIniFilename(String name) { }
    public void setMousePos(float x, float y) { mouseX = x; mouseY = y; }
    public void setMouseDown(int button, boolean down) { mouseDown[button] = down; }
    public void addInputCharacter(int c) { chars.add(c); }
    /**
     * The modifier setters also drop their values.
     */
    public void setKeyCtrl(boolean down) { }
    public void setKeyShift(boolean down) { }
    public void setKeyAlt(boolean down) { }

    public void addKeyEvent(int key, boolean down) { keys.put(key, down); }

    public ImFontAtlas getFonts() { return fonts; }
    public boolean getWantCaptureMouse() { return ImGui.wantsMouse(); }
    public boolean getWantCaptureKeyboard() { return ImGui.wantsKeyboard(); }

    boolean pressed(int key) { return keys.getOrDefault(key, false) && !keysLastFrame.getOrDefault(key, false); }
}
