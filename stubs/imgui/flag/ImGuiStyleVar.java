// Stand-in for imgui-java's ImGuiStyleVar: the style value the overlay pushes.
package imgui.flag;

public final class ImGuiStyleVar {
    public static final int Alpha = 0;
}
