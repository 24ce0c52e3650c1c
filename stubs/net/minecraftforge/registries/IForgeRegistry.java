// Stand-in for Forge's IForgeRegistry: values by their id.
package net.minecraftforge.registries;

import java.util.Collection;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    Collection<V> getValues();
    ResourceLocation getKey(V value);
    V getValue(ResourceLocation key);
}
