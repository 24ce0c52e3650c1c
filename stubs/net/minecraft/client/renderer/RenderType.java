// Stand-in for Minecraft's RenderType: the block layers and the line type.
package net.minecraft.client.renderer;

import java.util.List;

public class RenderType {
    public static final RenderType SOLID = new RenderType();
    public static final RenderType TRANSLUCENT = new RenderType();
    private static final RenderType LINES = new RenderType();

    public static List<RenderType> m_110506_() { return List.of(SOLID, TRANSLUCENT); }
    public static RenderType m_110504_() { return LINES; }
}
