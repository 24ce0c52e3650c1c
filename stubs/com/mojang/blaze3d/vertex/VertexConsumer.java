// Stand-in for Mojang's VertexConsumer: where vertices would go.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer { }
