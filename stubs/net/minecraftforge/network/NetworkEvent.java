// Stand-in for Forge's NetworkEvent: the context a message is handled in on the server.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final ServerPlayer sender;
        private final List<Runnable> work = new ArrayList<>();
        private boolean handled;

        public Context(ServerPlayer sender) { this.sender = sender; }

        public ServerPlayer getSender() { return sender; }
        public void setPacketHandled(boolean handled) { this.handled = handled; }

        public CompletableFuture<Void> enqueueWork(Runnable task) {
            work.add(task);
            return new CompletableFuture<>();
        }

        /** Runs the enqueued work on the server's thread; false when the handler left the packet unhandled. */
        public boolean finish() {
            work.forEach(Runnable::run);
            return handled;
        }
    }
}
