// Stand-in for Forge's ChunkRenderTypeSet: the layers a block is drawn in.
package net.minecraftforge.client;

import java.util.Set;

import net.minecraft.client.renderer.RenderType;

public class ChunkRenderTypeSet {
    private final Set<RenderType> types;

    private ChunkRenderTypeSet(Set<RenderType> types) { this.types = types; }

    public static ChunkRenderTypeSet of(RenderType... types) { return new ChunkRenderTypeSet(Set.of(types)); }

    public boolean isEmpty() { return types.isEmpty(); }
    public boolean contains(RenderType type) { return types.contains(type); }
}
