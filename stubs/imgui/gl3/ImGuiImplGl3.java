// Stand-in for imgui-java's OpenGL 3 backend: nothing is drawn.
package imgui.gl3;

import imgui.ImDrawData;

public class ImGuiImplGl3 {
    public void init(String glslVersion) { }
    public void newFrame() { }
    public void createFontsTexture() { }
    public void renderDrawData(ImDrawData data) { }
}
