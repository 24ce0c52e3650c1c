// Stand-in for Mojang's RenderSystem: keeps the matrices it is given and draws nothing.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.VertexSorting;

import org.joml.Matrix4f;

public class RenderSystem {
    private static final Matrix4f projection = new Matrix4f();
    private static final Matrix4f modelView = new Matrix4f();
    private static VertexSorting sorting = VertexSorting.f_276633_;

    public static Matrix4f getProjectionMatrix() { return projection; }
    public static Matrix4f getModelViewMatrix() { return modelView; }
    public static VertexSorting getVertexSorting() { return sorting; }

    public static void setProjectionMatrix(Matrix4f m, VertexSorting s) {
        projection.set(m);
        sorting = s;
    }

    public static void applyModelViewMatrix() { }
    /**
     * Unlike Mojang's RenderSystem, these calls change no GL state here: viewport, scissor, depth
     * and blend settings are dropped.
     */
    public static void viewport(int x, int y, int w, int h) { }
    public static void enableScissor(int x, int y, int w, int h) { }
    public static void disableScissor() { }
    public static void enableDepthTest() { }
    public static void depthMask(boolean flag) { }
    public static void enableBlend() { }
    public static void defaultBlendFunc() { }
}
