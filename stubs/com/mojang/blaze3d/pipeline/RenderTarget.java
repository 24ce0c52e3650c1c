// Stand-in for Mojang's RenderTarget: a framebuffer that draws nothing but has a texture id.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    private static int nextId = 1000;
    private final int colorTextureId = nextId++;

    public void m_83931_(float r, float g, float b, float a) { }
    public void m_83947_(boolean setViewport) { }
    public void m_83954_(boolean onOsx) { }
    public void m_83970_() { }
    public int m_83975_() { return colorTextureId; }
    public void m_83930_() { }
}
