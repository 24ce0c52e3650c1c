package com.BriteLix.Vertexeditor.network;

import com.BriteLix.Vertexeditor.editor.WorldModifier;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.network.NetworkEvent;

/**
 * Blocks edited on the client, sent to the server. Senders split their changes into packets of at
 * most 4096.
 */
public class BlockChangesPacket {
    public record BlockChange(BlockPos pos, BlockState state) {}

    private final List<BlockChange> changes;

    public BlockChangesPacket(List<BlockChange> changes) {
        this.changes = changes;
    }

    public List<BlockChange> getChanges() {
        return changes;
    }

    /** Each change is written as its position and the id of its block state. */
    public static void encode(BlockChangesPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.changes.size());
        for (BlockChange c : packet.changes) {
            buf.m_130064_(c.pos());
            buf.m_130130_(Block.m_49956_(c.state()));
        }
    }

    public static BlockChangesPacket decode(FriendlyByteBuf buf) {
        int count = buf.m_130242_();
        List<BlockChange> changes = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            BlockPos pos = buf.m_130135_();
            changes.add(new BlockChange(pos, Block.m_49803_(buf.m_130242_())));
        }
        return new BlockChangesPacket(changes);
    }

    /**
     * On the server's thread, every change is queued on the sender's level. WorldModifier then
     * places them over the following server ticks.
     */
    public static void handle(BlockChangesPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            for (BlockChange c : packet.changes) {
                WorldModifier.queue(sender.m_284548_(), c.pos(), c.state());
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
