// Stand-in for imgui-java's ImGuiWindowFlags: the window flags the overlay passes.
package imgui.flag;

public final class ImGuiWindowFlags {
    public static final int NoResize = 1 << 1;
    public static final int NoMove = 1 << 2;
    public static final int NoCollapse = 1 << 5;
    public static final int NoDecoration = 1 << 10;
}
