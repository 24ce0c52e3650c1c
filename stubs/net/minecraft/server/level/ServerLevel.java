// Stand-in for Minecraft's ServerLevel: the server's copy of the world.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel(int minY, int maxY, int loadedRadius) {
        super(false, minY, maxY, loadedRadius);
    }
}
