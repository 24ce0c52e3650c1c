// Stand-in for Minecraft's MultiPlayerGameMode: the game mode the client plays in.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.GameType;

public class MultiPlayerGameMode {
    private GameType mode;

    public MultiPlayerGameMode(GameType mode) { this.mode = mode; }

    public GameType m_105295_() { return mode; }
    public void setLocalMode(GameType mode) { this.mode = mode; }
}
