/*
 * Encodes three block changes, covering negative and y 63 positions and air, water and grass, into
 * a Netty buffer, then checks that decoding gives back an equal list in the same order.
 */
package com.BriteLix.Vertexeditor.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class SyncRulesTest {
    @Test
    void encodeAndDecodeGiveBackTheSameChanges() {
        List<BlockChangesPacket.BlockChange> changes = List.of(
                new BlockChangesPacket.BlockChange(new BlockPos(-3, 0, 7), Blocks.f_50016_.m_49966_()),
                new BlockChangesPacket.BlockChange(new BlockPos(1, 63, -48), Blocks.f_49990_.m_49966_()),
                new BlockChangesPacket.BlockChange(new BlockPos(0, 5, 0), Blocks.f_50440_.m_49966_()));
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // Decode reads the same buffer, so it must consume the fields in the order encode writes
        // them.
        BlockChangesPacket.encode(new BlockChangesPacket(changes), buf);
        assertEquals(changes, BlockChangesPacket.decode(buf).getChanges());
    }
}
