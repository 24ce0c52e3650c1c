// Stand-in for Forge's NetworkRegistry: makes the channels, and hands the server what the client
// sent on them.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    private static final List<SimpleChannel> CHANNELS = new ArrayList<>();

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> version,
                                                 Predicate<String> clientAccepts, Predicate<String> serverAccepts) {
        SimpleChannel channel = new SimpleChannel(name);
        CHANNELS.add(channel);
        return channel;
    }

    /** The server's part of a tick: every message received from its player is decoded and handled. */
    public static void receiveOnServer(ServerPlayer sender) {
        for (SimpleChannel channel : CHANNELS) {
            channel.receive(sender);
        }
    }
}
