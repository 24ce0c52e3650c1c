/*
 * Spreads block placement over server ticks. queue stores writes for a ServerLevel in a shared
 * FIFO queue and applies writes for any other level at once. onServerTick drains up to 2000
 * entries at the end of each server tick.
 */
package com.BriteLix.Vertexeditor.editor;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Очередь отложенной установки блоков (на серверном тике). */
@Mod.EventBusSubscriber(modid = "vertexeditor")
public class WorldModifier {
    /**
     * With 5000 queued blocks, placement takes three ticks: 2000, then 2000, then 1000.
     */
    private static final int BLOCKS_PER_TICK = 2000;
    private static final Queue<QueuedBlock> queue = new ArrayDeque<>();

    public record QueuedBlock(Level level, BlockPos pos, BlockState state) {}

    public static void queue(Level level, BlockPos pos, BlockState state) {
        if (level instanceof ServerLevel) {
            queue.add(new QueuedBlock(level, pos, state));
        } else {
            // Вне сервера блок ставится сразу
            level.m_7731_(pos, state, 3);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase drains the queue, so each tick processes it once rather than twice.
        if (event.phase != TickEvent.Phase.END) return;
        int count = 0;
        while (!queue.isEmpty() && count < BLOCKS_PER_TICK) {
            QueuedBlock q = queue.poll();
            // Entries failing the m_46739_ check are dropped, yet they still count toward the
            // per-tick limit.
            if (q != null && q.level() instanceof ServerLevel sl && sl.m_46739_(q.pos())) {
                sl.m_7731_(q.pos(), q.state(), 3);
            }
            count++;
        }
    }
}
