// Stand-in for Forge's ForgeRegistries: every block by its id.
package net.minecraftforge.registries;

import java.util.Collection;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Answers each block query from Blocks.REGISTRY, taking keys from each block's own getId.
 */
public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = new IForgeRegistry<>() {
        @Override public Collection<Block> getValues() { return Blocks.REGISTRY.values(); }
        @Override public ResourceLocation getKey(Block block) { return block.getId(); }
        @Override public Block getValue(ResourceLocation key) { return Blocks.REGISTRY.get(key); }
    };
}
