// Stand-in for Forge's SimpleChannel: messages registered by index, encoded into bytes when sent
// to the server, decoded and handled there when the host's server receives them.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

public class SimpleChannel {
    private record Message<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) { }

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();
    private final Queue<FriendlyByteBuf> toServer = new ArrayDeque<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                                    Optional<NetworkDirection> direction) {
        // The direction argument is ignored; in Forge it limits which way the message may travel.
        Message<M> message = new Message<>(index, encoder, decoder, handler);
        byType.put(type, message);
        byIndex.put(index, message);
    }

    @SuppressWarnings("unchecked")
    public <M> void sendToServer(M message) {
        Message<M> m = (Message<M>) byType.get(message.getClass());
        if (m == null) throw new IllegalArgumentException(message.getClass() + " is not registered on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130130_(m.index());
        m.encoder().accept(message, buf);
        // Nothing goes over a connection here: the encoded bytes wait in this queue until receive
        // is called, while Forge writes them to the network.
        toServer.add(buf);
    }

    /** Decodes and handles every message sent so far, each with a context of its own. */
    @SuppressWarnings("unchecked")
    public void receive(ServerPlayer sender) {
        FriendlyByteBuf buf;
        while ((buf = toServer.poll()) != null) {
            Message<Object> m = (Message<Object>) byIndex.get(buf.m_130242_());
            // Every queued message is handled as coming from the given player, whoever sent it.
            NetworkEvent.Context ctx = new NetworkEvent.Context(sender);
            m.handler().accept(m.decoder().apply(buf), () -> ctx);
            if (!ctx.finish()) throw new IllegalStateException("a message on " + name + " was left unhandled");
        }
    }
}
