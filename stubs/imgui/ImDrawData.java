// Stand-in for imgui-java's ImDrawData: nothing to draw.
package imgui;

public class ImDrawData { }
