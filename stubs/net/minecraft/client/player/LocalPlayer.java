// Stand-in for Minecraft's LocalPlayer: the client's player and its connection to the server.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    public final ClientPacketListener f_108617_;

    public LocalPlayer(Level level, ClientPacketListener connection) {
        super(level);
        f_108617_ = connection;
    }
}
