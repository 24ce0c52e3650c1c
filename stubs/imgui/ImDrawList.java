// Stand-in for imgui-java's ImDrawList: the current window's clip rectangle; shapes are only noted.
package imgui;

public class ImDrawList {
    private final float[] clip;

    ImDrawList(float[] clip) { this.clip = clip; }

    public ImVec2 getClipRectMin() { return new ImVec2(clip[0], clip[1]); }
    public ImVec2 getClipRectMax() { return new ImVec2(clip[2], clip[3]); }

    public void addRect(float x1, float y1, float x2, float y2, int color) {
        ImGui.note("rect", "", String.format("#%08X", color), new float[] {x1, y1, x2, y2});
    }
}
