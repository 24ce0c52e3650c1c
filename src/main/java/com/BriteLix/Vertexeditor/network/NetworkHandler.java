package com.BriteLix.Vertexeditor.network;

import com.BriteLix.Vertexeditor.Vertexeditor;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The mod's one channel, named after the mod id. The client sends the blocks it edited on it, and
 * the server applies them.
 */
public final class NetworkHandler {
    private static final String PROTOCOL_VERSION = "1";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(Vertexeditor.MOD_ID, "main"),
            () -> PROTOCOL_VERSION, PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);

    /**
     * Runs once at common setup. BlockChangesPacket only travels from client to server.
     */
    public static void register() {
        CHANNEL.registerMessage(0, BlockChangesPacket.class, BlockChangesPacket::encode, BlockChangesPacket::decode,
                BlockChangesPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }
}
