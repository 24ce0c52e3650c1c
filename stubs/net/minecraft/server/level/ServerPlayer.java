// Stand-in for Minecraft's ServerPlayer: the player as the server sees it, with its game mode.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public GameType gameMode;

    public ServerPlayer(ServerLevel level, GameType gameMode) {
        super(level);
        this.gameMode = gameMode;
    }

    public ServerLevel m_284548_() { return (ServerLevel) level; }
}
