// Stand-in for Minecraft's Entity: a position, two angles, gravity and movement. Nothing collides.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    protected final Level level;
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot, xRot;
    private boolean noGravity;

    public Entity(Level level) { this.level = level; }

    public Vec3 m_20182_() { return position; }
    public BlockPos m_20183_() { return BlockPos.m_274446_(position); }
    public void setPos(Vec3 pos) { position = pos; }

    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yaw) { yRot = yaw; }
    public void m_146926_(float pitch) { xRot = pitch; }

    public void m_20242_(boolean value) { noGravity = value; }
    public boolean isNoGravity() { return noGravity; }

    public void m_20256_(Vec3 motion) { deltaMovement = motion; }
    /**
     * The mover type is ignored; Minecraft's move also handles step-up, fall distance and block
     * effects.
     */
    public void m_6478_(MoverType type, Vec3 by) { position = position.m_82549_(by); }
}
