// Stand-in for Minecraft's LevelRenderer: draws no line box, but keeps those it was asked to draw
// this frame, for the host's text screenshot.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

public class LevelRenderer {
    public record Box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ, float r, float g, float b) { }

    public static final List<Box> BOXES_DRAWN = new ArrayList<>();

    public static void m_109608_(PoseStack pose, VertexConsumer lines, double minX, double minY, double minZ,
                                 double maxX, double maxY, double maxZ, float r, float g, float b, float a) {
        BOXES_DRAWN.add(new Box(minX, minY, minZ, maxX, maxY, maxZ, r, g, b));
    }
}
