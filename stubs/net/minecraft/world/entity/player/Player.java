// Stand-in for Minecraft's Player: an entity of a level.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class Player extends Entity {
    public Player(Level level) {
        super(level);
        level.m_6907_().add(this);
    }
}
