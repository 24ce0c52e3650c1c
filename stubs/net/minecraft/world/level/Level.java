// Stand-in for Minecraft's Level: blocks kept in memory, a build range in Y and a loaded square
// around the origin in X and Z. Unset positions are air.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class Level {
    private final boolean clientSide;
    private final int minY, maxY, loadedRadius;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final List<Player> players = new ArrayList<>();

    public Level(boolean clientSide, int minY, int maxY, int loadedRadius) {
        this.clientSide = clientSide;
        this.minY = minY;
        this.maxY = maxY;
        this.loadedRadius = loadedRadius;
    }

    public boolean m_5776_() { return clientSide; }
    public int m_141937_() { return minY; }
    public int m_151558_() { return maxY; }
    public List<Player> m_6907_() { return players; }

    /** In the build range and the loaded area. */
    public boolean m_46739_(BlockPos p) {
        return p.m_123342_() >= minY && p.m_123342_() < maxY
                && Math.abs(p.m_123341_()) <= loadedRadius && Math.abs(p.m_123343_()) <= loadedRadius;
    }

    public BlockState m_8055_(BlockPos p) {
        // Outside the build range this gives plain air, where Minecraft gives void air.
        return blocks.getOrDefault(p, Blocks.f_50016_.m_49966_());
    }

    /**
     * The flags are ignored and no neighbour update happens; setting the state already there still
     * returns true, where Minecraft returns false.
     */
    public boolean m_7731_(BlockPos p, BlockState state, int flags) {
        if (!m_46739_(p)) return false;
        if (state.m_60795_()) blocks.remove(p); else blocks.put(p.m_7949_(), state);
        return true;
    }

    /** A copy of every non-air block, for the host's summary. */
    public Map<BlockPos, BlockState> copyBlocks() { return new HashMap<>(blocks); }

    /** Walks the ray block by block and stops at the first one that is not air. */
    public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.from, d = ctx.to.m_82546_(ctx.from);
        double[] o = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] dir = {d.f_82479_, d.f_82480_, d.f_82481_};
        int[] cell = new int[3], step = new int[3];
        double[] tMax = new double[3], tDelta = new double[3];
        for (int a = 0; a < 3; a++) {
            cell[a] = (int) Math.floor(o[a]);
            step[a] = dir[a] > 0 ? 1 : -1;
            tDelta[a] = dir[a] == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dir[a]);
            double edge = dir[a] > 0 ? cell[a] + 1 - o[a] : o[a] - cell[a];
            tMax[a] = dir[a] == 0 ? Double.MAX_VALUE : edge * tDelta[a];
        }
        Direction[][] faces = {{Direction.EAST, Direction.WEST}, {Direction.UP, Direction.DOWN}, {Direction.SOUTH, Direction.NORTH}};
        Direction face = Direction.UP;
        double t = 0;
        while (t <= 1) {
            BlockPos p = new BlockPos(cell[0], cell[1], cell[2]);
            // Each non-air state counts as a full cube, water and plants included, and the
            // context's block and fluid modes are ignored; Minecraft clips against each state's
            // shape.
            if (!m_8055_(p).m_60795_()) {
                return new BlockHitResult(from.m_82549_(d.m_82490_(t)), face, p, false);
            }
            int a = tMax[0] < tMax[1] ? (tMax[0] < tMax[2] ? 0 : 2) : (tMax[1] < tMax[2] ? 1 : 2);
            t = tMax[a];
            tMax[a] += tDelta[a];
            cell[a] += step[a];
            face = faces[a][step[a] > 0 ? 1 : 0];
        }
        return BlockHitResult.m_82426_(ctx.to, face, BlockPos.m_274446_(ctx.to));
    }
}
