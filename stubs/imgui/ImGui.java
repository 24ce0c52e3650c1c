// Stand-in for imgui-java's ImGui (its natives and backends are not served): a small working
// replacement of the calls the overlay makes. It draws nothing. Windows sit where the code places
// them; items are laid out in rows of a fixed height (sameLine puts the next one to the right) and
// hit-tested against the mouse state fed into ImGuiIO, where a click is a press and a release
// inside the item. Each frame is kept as text for the host's screenshot.
package imgui;

import imgui.flag.ImGuiKey;
import imgui.flag.ImGuiWindowFlags;
import imgui.type.ImString;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImGui {
    private static final float LINE_H = 20, PAD = 8, SPACING = 4, TITLE_H = 20, CHAR_W = 7;

    private static final class Win {
        final String name;
        final Win parent;
        final float x, y;
        float w, h, cursorY;
        float[] last;
        boolean sameLine;
        float sameLineSpacing;
        final List<String> lines;

        Win(String name, Win parent, float x, float y, float w, float h, boolean titleBar) {
            this.name = name;
            this.parent = parent;
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            cursorY = y + PAD + (titleBar ? TITLE_H : 0);
            lines = parent == null ? new ArrayList<>() : parent.lines;
        }

        Win root() { return parent == null ? this : parent.root(); }
        float[] rect() { return new float[] {x, y, x + w, y + h}; }
    }

    private static ImGuiIO io = new ImGuiIO();
    private static final Deque<Win> stack = new ArrayDeque<>();
    private static final Deque<String> ids = new ArrayDeque<>();
    private static List<Win> frameWindows = new ArrayList<>();
    private static List<Win> lastWindows = new ArrayList<>();
    private static final Map<String, float[]> openPopups = new HashMap<>();
    private static List<String> lastFrame = new ArrayList<>(), closedByPress = List.of();
    private static String hoveredRoot, activeId, focusedInput, lastId, tooltip;
    private static boolean mouseWasDown, pressed, released, lastHovered;
    private static float[] nextPos, nextSize, lastRect = new float[4];
    private static float nextItemWidth;
    private static int styleColors;

    public static void createContext() {
        io = new ImGuiIO();
        lastWindows = new ArrayList<>();
        openPopups.clear();
    }

    public static ImGuiIO getIO() { return io; }

    public static void newFrame() {
        // Only the left button is read; other buttons and the wheel, which imgui handles, have no
        // effect here.
        boolean down = io.mouseDown[0];
        pressed = down && !mouseWasDown;
        released = !down && mouseWasDown;
        mouseWasDown = down;
        hoveredRoot = null;
        for (Win w : lastWindows) {
            if (inside(w.rect())) hoveredRoot = w.name;
        }
        closedByPress = List.of();
        if (pressed && (hoveredRoot == null || !hoveredRoot.startsWith("##popup"))) {
            closedByPress = List.copyOf(openPopups.keySet());
            openPopups.clear();
        }
        frameWindows = new ArrayList<>();
        tooltip = null;
    }

    public static void render() {
        List<String> text = new ArrayList<>();
        for (Win w : frameWindows) {
            text.add(String.format("window \"%s\" %s", visible(w.name).isEmpty() ? w.name : visible(w.name), rect(w.rect())));
            text.addAll(w.lines);
        }
        if (tooltip != null) text.add("tooltip \"" + tooltip.replace("\n", " / ") + "\" at " + (int) io.mouseX + "," + (int) io.mouseY);
        lastFrame = text;
        lastWindows = frameWindows;
        if (!io.mouseDown[0]) activeId = null;
        io.chars.clear();
        io.keysLastFrame.clear();
        io.keysLastFrame.putAll(io.keys);
        io.keys.clear();
    }

    /**
     * Returns a new, empty object on every call, while imgui returns the draw lists built by the
     * last render.
     */
    public static ImDrawData getDrawData() { return new ImDrawData(); }

    /** The windows and widgets of the last frame rendered, with labels, values and rectangles; the host empties it at each game frame. */
    public static List<String> lastFrame() { return lastFrame; }

    // ── Windows ──────────────────────────────────────────────────────────────

    public static void setNextWindowPos(float x, float y) { nextPos = new float[] {x, y}; }
    public static void setNextWindowSize(float w, float h) { nextSize = new float[] {w, h}; }

    /**
     * Always returns true here, while imgui returns false for a collapsed or clipped window; of
     * the flags, only NoDecoration is read, and it removes the title bar's height.
     */
    public static boolean begin(String name, int flags) {
        float[] pos = nextPos != null ? nextPos : new float[] {100, 100};
        float[] size = nextSize != null ? nextSize : new float[] {400, 300};
        nextPos = nextSize = null;
        push(new Win(name, null, pos[0], pos[1], size[0], size[1], (flags & ImGuiWindowFlags.NoDecoration) == 0));
        return true;
    }

    public static void end() {
        Win w = stack.pop();
        ids.pop();
        if (w.name.startsWith("##popup")) {
            w.h = w.cursorY - w.y + PAD - SPACING;
        }
    }

    /**
     * Always returns true and ignores border here, unlike imgui, which returns false when the
     * child is clipped and draws a border on request.
     */
    public static boolean beginChild(String strId, float w, float h, boolean border) {
        float[] r = place(w, h);
        Win child = new Win(strId, stack.peek(), r[0], r[1], w, h, false);
        stack.push(child);
        ids.push(strId);
        return true;
    }

    public static void endChild() {
        stack.pop();
        ids.pop();
    }

    public static ImVec2 getWindowPos() { return new ImVec2(stack.peek().x, stack.peek().y); }
    public static ImVec2 getWindowContentRegionMax() { return new ImVec2(stack.peek().w - PAD, stack.peek().h - PAD); }
    public static ImDrawList getWindowDrawList() { return new ImDrawList(clip(stack.peek())); }

    /** A popup fits its items, so until it ends its height is the one it had last frame. */
    private static float lastHeight(String name) {
        for (Win w : lastWindows) {
            if (w.name.equals(name)) return w.h;
        }
        return 0;
    }

    private static void push(Win w) {
        frameWindows.add(w);
        stack.push(w);
        ids.push(w.name);
    }

    // ── Popups and combos ────────────────────────────────────────────────────

    public static void openPopup(String strId) { openPopups.put(id(strId), lastRect.clone()); }
    public static boolean isPopupOpen(String strId) { return openPopups.containsKey(id(strId)); }

    public static boolean beginPopup(String strId) {
        String key = id(strId);
        float[] anchor = openPopups.get(key);
        if (anchor == null) return false;
        // The width is fixed at 400 plus padding here, while imgui sizes a popup to its contents
        // in both directions.
        push(new Win("##popup" + key, null, anchor[0], anchor[3], 400 + 2 * PAD, lastHeight("##popup" + key), false));
        return true;
    }

    public static void endPopup() { end(); }

    public static void closeCurrentPopup() {
        for (Win w = stack.peek(); w != null; w = w.parent) {
            if (w.parent == null && w.name.startsWith("##popup")) openPopups.remove(w.name.substring(7));
        }
    }

    public static boolean beginCombo(String label, String preview) {
        String id = id(label);
        float[] r = framed(label);
        if (behave(id, r) && openPopups.remove(id) == null && !closedByPress.contains(id)) openPopups.put(id, r);
        note("combo", label, preview, r);
        if (!openPopups.containsKey(id)) return false;
        push(new Win("##popup" + id, null, r[0], r[3], r[2] - r[0], lastHeight("##popup" + id), false));
        return true;
    }

    public static void endCombo() { end(); }

    public static boolean selectable(String label, boolean selected) {
        float[] r = place(stack.peek().w - 2 * PAD, LINE_H);
        boolean clicked = behave(id(label), r);
        if (clicked) closeCurrentPopup();
        note("selectable", label, String.valueOf(selected), r);
        return clicked;
    }

    // ── Items ────────────────────────────────────────────────────────────────

    public static boolean button(String label) { return button(label, 0, 0); }

    public static boolean button(String label, float w, float h) {
        float[] r = place(w > 0 ? w : textWidth(label) + 8, h > 0 ? h : LINE_H);
        boolean clicked = behave(id(label), r);
        note("button", label, null, r);
        return clicked;
    }

    public static boolean invisibleButton(String strId, float w, float h) {
        float[] r = place(w, h);
        boolean clicked = behave(id(strId), r);
        note("invisibleButton", strId, null, r);
        return clicked;
    }

    public static boolean imageButton(String strId, long textureId, float w, float h) {
        float[] r = place(w, h);
        boolean clicked = behave(id(strId), r);
        note("imageButton", strId, "texture " + textureId, r);
        return clicked;
    }

    public static void image(long textureId, float w, float h) { note("image", "", "texture " + textureId, place(w, h)); }
    public static void dummy(float w, float h) { place(w, h); }
    public static void separator() { place(stack.peek().w - 2 * PAD, 1); }
    public static void spacing() { stack.peek().cursorY += SPACING; }
    public static void text(String text) { note("text", text, null, place(textWidth(text), LINE_H)); }
    /**
     * Both of these draw as plain text here, whereas imgui uses the style's disabled colour and
     * the given colour.
     */
    public static void textDisabled(String text) { text(text); }
    public static void textColored(float r, float g, float b, float a, String text) { text(text); }

    public static boolean checkbox(String label, boolean value) {
        float[] r = place(LINE_H + 4 + textWidth(label), LINE_H);
        boolean clicked = behave(id(label), r);
        note("checkbox", label, String.valueOf(value), r);
        return clicked;
    }

    public static boolean radioButton(String label, boolean active) {
        float[] r = place(LINE_H + 4 + textWidth(label), LINE_H);
        boolean clicked = behave(id(label), r);
        note("radioButton", label, String.valueOf(active), r);
        return clicked;
    }

    /** While held, the value follows the pointer's x across the slider's frame. */
    public static boolean sliderInt(String label, int[] value, int min, int max) {
        String id = id(label);
        float[] r = framed(label);
        float frameEnd = r[2] - (textWidth(label) + 4);
        behave(id, new float[] {r[0], r[1], frameEnd, r[3]});
        boolean changed = false;
        if (id.equals(activeId) && io.mouseDown[0]) {
            float t = Math.max(0, Math.min(1, (io.mouseX - r[0]) / (frameEnd - r[0])));
            int v = min + Math.round(t * (max - min));
            changed = v != value[0];
            value[0] = v;
        }
        note("slider", label, value[0] + " (" + min + ".." + max + ")", r);
        return changed;
    }

    /** A click gives the field the keyboard; then the characters fed in are typed into it. */
    public static boolean inputText(String label, ImString text) {
        String id = id(label);
        float[] r = framed(label);
        boolean hovered = hovered(r);
        if (pressed) focusedInput = hovered ? id : id.equals(focusedInput) ? null : focusedInput;
        lastId = id;
        lastRect = r;
        lastHovered = hovered;
        String before = text.get();
        // Only typed characters and Backspace, which drops the last character, are handled here;
        // imgui also moves a text cursor, selects text and accepts many other keys.
        if (id.equals(focusedInput)) {
            StringBuilder typed = new StringBuilder(before);
            for (int c : io.chars) typed.appendCodePoint(c);
            if (io.pressed(ImGuiKey.Backspace) && typed.length() > 0) typed.setLength(typed.length() - 1);
            text.set(typed.toString());
        }
        note("input", label, "\"" + text.get() + "\"" + (id.equals(focusedInput) ? " (typing)" : ""), r);
        return !before.equals(text.get());
    }

    public static void setNextItemWidth(float w) { nextItemWidth = w; }
    public static boolean isItemHovered() { return lastHovered; }
    public static boolean isItemActive() { return lastId != null && (lastId.equals(activeId) || lastId.equals(focusedInput)); }
    public static boolean isItemFocused() { return lastId != null && lastId.equals(focusedInput); }
    public static ImVec2 getItemRectMin() { return new ImVec2(lastRect[0], lastRect[1]); }
    public static ImVec2 getItemRectMax() { return new ImVec2(lastRect[2], lastRect[3]); }
    /**
     * Only the text is recorded here; imgui shows it in a window beside the mouse.
     */
    public static void setTooltip(String text) { tooltip = text; }

    public static ImVec2 getCursorScreenPos() {
        Win w = stack.peek();
        return w.sameLine ? new ImVec2(w.last[2] + w.sameLineSpacing, w.last[1]) : new ImVec2(w.x + PAD, w.cursorY);
    }

    public static void sameLine() { sameLine(0, SPACING); }

    /**
     * offset is ignored here, while imgui, given a non-zero offset, measures the next item's x
     * from the window's start.
     */
    public static void sameLine(float offset, float spacing) {
        stack.peek().sameLine = true;
        stack.peek().sameLineSpacing = spacing < 0 ? SPACING : spacing;
    }

    // ── IDs and styles ───────────────────────────────────────────────────────

    public static void pushID(String id) { ids.push(id); }
    public static void pushID(int id) { ids.push(String.valueOf(id)); }
    public static void popID() { ids.pop(); }
    /**
     * Style variables are ignored here, unlike imgui, which applies them until they are popped.
     */
    public static void pushStyleVar(int var, float value) { }
    public static void popStyleVar() { }
    /**
     * The colour is not applied here; only a count is kept, so noted items are marked highlighted
     * while any colour is pushed.
     */
    public static void pushStyleColor(int col, float r, float g, float b, float a) { styleColors++; }
    public static void popStyleColor() { styleColors--; }

    // ── Layout and hit-testing ───────────────────────────────────────────────

    static boolean wantsMouse() {
        for (Win w : frameWindows) {
            if (inside(w.rect())) return true;
        }
        return activeId != null;
    }

    static boolean wantsKeyboard() { return focusedInput != null; }

    private static float[] place(float w, float h) {
        Win win = stack.peek();
        float x = win.sameLine ? win.last[2] + win.sameLineSpacing : win.x + PAD;
        float y = win.sameLine ? win.last[1] : win.cursorY;
        win.sameLine = false;
        win.cursorY = Math.max(win.cursorY, y + h + SPACING);
        win.last = new float[] {x, y, x + w, y + h};
        lastRect = win.last;
        lastHovered = hovered(lastRect);
        return lastRect;
    }

    /** A frame of the item width, then the label. */
    private static float[] framed(String label) {
        float width = nextItemWidth > 0 ? nextItemWidth : (stack.peek().w - 2 * PAD) * 0.6f;
        nextItemWidth = 0;
        float text = visible(label).isEmpty() ? 0 : textWidth(label) + 4;
        return place(width + text, LINE_H);
    }

    /** Press on the item makes it active; release over it while active is a click. */
    private static boolean behave(String id, float[] r) {
        lastId = id;
        boolean hovered = hovered(r);
        if (hovered && pressed) activeId = id;
        return released && hovered && id.equals(activeId);
    }

    private static boolean hovered(float[] r) {
        Win w = stack.peek();
        return w.root().name.equals(hoveredRoot) && inside(r) && inside(clip(w));
    }

    private static float[] clip(Win w) {
        float[] r = w.rect();
        for (Win p = w.parent; p != null; p = p.parent) {
            r = new float[] {Math.max(r[0], p.x), Math.max(r[1], p.y), Math.min(r[2], p.x + p.w), Math.min(r[3], p.y + p.h)};
        }
        return r;
    }

    private static boolean inside(float[] r) {
        return io.mouseX >= r[0] && io.mouseX < r[2] && io.mouseY >= r[1] && io.mouseY < r[3];
    }

    private static String id(String label) { return String.join("/", (Iterable<String>) ids::descendingIterator) + "/" + label; }
    private static String visible(String label) { int i = label.indexOf("##"); return i < 0 ? label : label.substring(0, i); }
    private static float textWidth(String text) { return visible(text).length() * CHAR_W; }

    private static String rect(float[] r) {
        return String.format("[x %d..%d, y %d..%d]", (int) r[0], (int) r[2], (int) r[1], (int) r[3]);
    }

    static void note(String kind, String label, String value, float[] r) {
        Win w = stack.peek();
        String indent = "  ".repeat(depth(w));
        w.lines.add(indent + kind + (label.isEmpty() ? "" : " \"" + visible(label) + "\"") + (value == null ? "" : " = " + value)
                + " " + rect(r) + (styleColors > 0 ? " (highlighted)" : ""));
    }

    private static int depth(Win w) { return w.parent == null ? 1 : 1 + depth(w.parent); }
}
