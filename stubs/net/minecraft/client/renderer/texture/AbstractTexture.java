// Stand-in for Minecraft's AbstractTexture: a texture with an id, given when it is registered.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
    int id;

    public int m_117963_() { return id; }
}
