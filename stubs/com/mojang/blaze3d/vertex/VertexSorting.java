// Stand-in for Mojang's VertexSorting: how translucent faces are ordered.
package com.mojang.blaze3d.vertex;

public class VertexSorting {
    public static final VertexSorting f_276633_ = new VertexSorting();
}
