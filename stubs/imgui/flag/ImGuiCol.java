// Stand-in for imgui-java's ImGuiCol: the colour the overlay pushes.
package imgui.flag;

public final class ImGuiCol {
    public static final int Button = 21;
}
