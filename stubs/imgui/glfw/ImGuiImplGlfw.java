// Stand-in for imgui-java's GLFW backend: ImGuiIntegration feeds the input itself.
package imgui.glfw;

public class ImGuiImplGlfw {
    public void init(long window, boolean installCallbacks) { }
    public void newFrame() { }
}
