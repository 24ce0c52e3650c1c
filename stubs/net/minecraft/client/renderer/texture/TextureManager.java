// Stand-in for Minecraft's TextureManager: registers a texture whose image is found on the class
// path (assets/<namespace>/<path>), gives it an id, and finds it by location.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();
    private int nextId = 1;

    public AbstractTexture m_118506_(ResourceLocation location) { return textures.get(location); }

    public void m_118495_(ResourceLocation location, AbstractTexture texture) {
        String path = "/assets/" + location.getNamespace() + "/" + location.getPath();
        if (TextureManager.class.getResource(path) == null) return;
        texture.id = nextId++;
        textures.put(location, texture);
    }
}
