// Stand-in for Minecraft's FriendlyByteBuf: a packet's bytes, kept by a Netty buffer.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;

public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    /**
     * These are fixed four-byte ints; Minecraft writes varints and packs a position into one long.
     */
    public void m_130130_(int value) { source.writeInt(value); }
    public int m_130242_() { return source.readInt(); }

    public void m_130064_(BlockPos pos) {
        source.writeInt(pos.m_123341_()).writeInt(pos.m_123342_()).writeInt(pos.m_123343_());
    }

    public BlockPos m_130135_() { return new BlockPos(source.readInt(), source.readInt(), source.readInt()); }
}
