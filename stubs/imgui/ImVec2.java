// Stand-in for imgui-java's ImVec2: a point.
package imgui;

public class ImVec2 {
    public float x, y;

    public ImVec2(float x, float y) { this.x = x; this.y = y; }
}
