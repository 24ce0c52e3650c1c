// Stand-in for Mojang's Window: the GLFW window's handle and sizes (no HiDPI: framebuffer and
// window sizes agree).
package com.mojang.blaze3d.platform;

public class Window {
    private final long handle;
    private final int width, height;
    private final double guiScale;

    public Window(long handle, int width, int height, double guiScale) {
        this.handle = handle;
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public long m_85439_() { return handle; }
    public int m_85441_() { return width; }
    public int m_85442_() { return height; }
    public int m_85443_() { return width; }
    public int m_85444_() { return height; }
    public int m_85445_() { return (int) Math.ceil(width / guiScale); }
    public int m_85446_() { return (int) Math.ceil(height / guiScale); }
    public double m_85449_() { return guiScale; }
}
