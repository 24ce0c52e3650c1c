// Stand-in for Minecraft's SimpleTexture: an image at a resource location.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class SimpleTexture extends AbstractTexture {
    final ResourceLocation location;

    public SimpleTexture(ResourceLocation location) { this.location = location; }
}
