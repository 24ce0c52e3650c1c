// Stand-in for imgui-java's ImFontConfig.
package imgui;

public class ImFontConfig {
    public void setMergeMode(boolean merge) { }
    public void destroy() { }
}
