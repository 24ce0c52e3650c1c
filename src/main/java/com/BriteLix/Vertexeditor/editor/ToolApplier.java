/*
 * Applies the editor tool chosen in WorldEditorState at the block a hit result points to, reading
 * and writing the Level block by block. applyIfNeeded picks the tool's method and passes it two
 * lists it fills as it works: undoList gets the state each position had before the write, and
 * toSync gets the new state. Once the tool returns, the undo records go to the state, and on a
 * level where m_5776_ holds the changes go to the server in batches. Path tracing, magic brush and
 * selection only update WorldEditorState. The public compute and sample methods build position
 * sets without writing, so a preview can use the same geometry that placement uses.
 */
package com.BriteLix.Vertexeditor.editor;

import com.BriteLix.Vertexeditor.client.PreviewRenderer;
import com.BriteLix.Vertexeditor.network.BlockChangesPacket;
import com.BriteLix.Vertexeditor.network.NetworkHandler;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Static helpers only, with no fields; all shared state lives in the Level and WorldEditorState
 * passed in.
 */
public final class ToolApplier {

    /**
     * Entry point for one tool use. It ignores a missing hit or a hit whose type is not BLOCK, and
     * on a level where m_5776_ holds it ignores blocks farther than the allowed reach. Then it
     * runs the selected tool, stores undo records and sends the changes.
     */
    public static void applyIfNeeded(Level level, WorldEditorState state, HitResult hit) {
        if (hit == null || hit.m_6662_() != HitResult.Type.BLOCK) return;
        BlockHitResult blockHit = (BlockHitResult) hit;
        BlockPos center = blockHit.m_82425_();
        // The reach test runs only when m_5776_ holds and a player object is present. It compares
        // the distance from mc.f_91074_ to the hit block against
        // PreviewRenderer.getMaxPlaceDistance() and drops hits beyond that limit.
        if (level.m_5776_()) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ != null && mc.f_91074_.m_20182_().m_82554_(Vec3.m_82512_(center)) > PreviewRenderer.getMaxPlaceDistance()) {
                return;
            }
        }
        var tool = state.getCurrentTool();
        var params = state.getToolParams();
        // Both lists are shared with the tool method, which appends to them in the same order it
        // writes. A position appears once in each list for every write.
        List<WorldEditorState.BlockStateRecord> undoList = new ArrayList<>();
        List<BlockChangesPacket.BlockChange> toSync = new ArrayList<>();
        switch (tool) {
                case BRUSH -> applyBrush(level, params, center, undoList, toSync);
                case ERASER -> applyEraser(level, params, center, undoList, toSync);
                case BLOCK_FILLER -> applyBlockFiller(level, params, blockHit, undoList, toSync);
                case SMOOTH_TERRAIN -> applySmoothTerrain(level, params, center, undoList, toSync);
                case SURFACE_PAINTER -> applySurfacePainter(level, params, center, undoList, toSync);
                case WALL_BUILDER -> applyWallBuilder(level, params, center, undoList, toSync);
                case FLATTEN -> applyFlatten(level, params, center, undoList, toSync);
                case SHATTER -> applyShatter(level, params, center, undoList, toSync);
                case EXTRUDE -> applyExtrude(level, params, center, undoList, toSync);
                // Clicking only stores a control point. computePathTracingPreviewBlocks and
                // applyPathTracingPlace are the methods that read the stored point list.
                case PATH_TRACING -> {
                    state.addPathTracingPoint(center);
                    return;
                }
                case MAGIC_BRUSH -> {
                    applyMagicBrush(level, state, params, center);
                    return; // магическая палочка не пишет блоки, только выделение; отправка на сервер не нужна
                }
                case SELECTION -> {
                    applySelection(level, state, params, center);
                    return;
                }
                // Tools not listed here return without touching undo or the network.
                default -> { return; }
            }
        // Skipped when empty, so a click that changed nothing adds no undo records.
        if (!undoList.isEmpty()) state.addUndoRecords(undoList);

        // Отправка на сервер для многопользовательского режима
        if (level.m_5776_() && !toSync.isEmpty() && Minecraft.m_91087_().m_91403_() != null) {
            // Splits the changes into packets of at most 4096. For example, 10000 changes give i =
            // 0, 4096 and 8192, which makes three packets of 4096, 4096 and 1808 changes.
            int batchSize = 4096;
            for (int i = 0; i < toSync.size(); i += batchSize) {
                int end = Math.min(toSync.size(), i + batchSize);
                // subList is only a view of toSync, so each packet gets its own ArrayList copy of
                // its slice.
                NetworkHandler.CHANNEL.sendToServer(new BlockChangesPacket(new ArrayList<>(toSync.subList(i, end))));
            }
        }
    }


    /**
     * Recolours only the top block of each column inside the shape; the y of center does not limit
     * the search. Columns are visited over a square of side 2r+1 and then filtered by the shape.
     */
    private static void applySurfacePainter(Level level, EditorToolParams params, BlockPos center, List<WorldEditorState.BlockStateRecord> undoList, List<BlockChangesPacket.BlockChange> toSync) {
        int r = params.getSurfacePainterRadius();
        var shape = params.getSurfacePainterShape();

        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                // The y offset is 0 because findTopBlock scans the whole column height and ignores
                // this y, unless the column has nothing in it.
                BlockPos targetXZ = center.m_7918_(dx, 0, dz);

                // Проверка фигуры (Круг, Квадрат или Треугольник)
                if (shape == EditorToolParams.Shape.CIRCLE && (dx * dx + dz * dz > r * r)) continue;
                // The triangle has its apex at (0, r) and its base along dz = -r in the dx/dz
                // plane. With r = 2, the point (0,0) is kept and the corner (2,2) is skipped.
                if (shape == EditorToolParams.Shape.TRIANGLE && !isPointInTriangle(dx, dz, 0, r, -r, -r, r, -r)) continue;
                // Для квадрата отступ не нужен, он и так попадает в границы цикла

                if (!level.m_46739_(targetXZ)) continue;

                // Ищем самый верхний блок в этой колонке
                int y = findTopBlock(level, targetXZ);
                if (y < level.m_141937_()) continue; // Совсем пусто

                BlockPos pos = targetXZ.m_175288_(y);
                BlockState old = level.m_8055_(pos);

                // Пропускаем воздух
                if (old.m_60795_()) continue;

                // The block is looked up for each column. If the lookup returns Blocks.f_50016_,
                // every column is skipped and nothing is written.
                Block toPlace = params.getBlockFor(EditorTool.SURFACE_PAINTER);
                if (toPlace == Blocks.f_50016_) continue; // Нельзя красить воздухом

                undoList.add(new WorldEditorState.BlockStateRecord(pos.m_7949_(), old));
                level.m_7731_(pos, toPlace.m_49966_(), 3);
                toSync.add(new BlockChangesPacket.BlockChange(pos.m_7949_(), toPlace.m_49966_()));
            }
        }
    }

    // Вспомогательный метод: лежит ли точка внутри треугольника (сравнение площадей)
    private static boolean isPointInTriangle(int px, int py, int x1, int y1, int x2, int y2, int x3, int y3) {
        // Each expression is a cross product, which is twice the area of a triangle. A point
        // inside or on an edge splits the triangle into three parts whose areas add up to the
        // whole. For the triangle (0,2),(-2,-2),(2,-2) the total is 16; the point (0,0) gives
        // 4+8+4 = 16 and is inside, while (2,2) gives 8+16+8 = 32 and is outside.
        float areaOrig = Math.abs((x2 - x1) * (y3 - y1) - (x3 - x1) * (y2 - y1));
        float area1 = Math.abs((x1 - px) * (y2 - py) - (x2 - px) * (y1 - py));
        float area2 = Math.abs((x2 - px) * (y3 - py) - (x3 - px) * (y2 - py));
        float area3 = Math.abs((x3 - px) * (y1 - py) - (x1 - px) * (y3 - py));
        // All inputs are ints, so the sums are exact and the 0.1 tolerance acts as an equality
        // test; points on an edge count as inside.
        return Math.abs(area1 + area2 + area3 - areaOrig) < 0.1;
    }

    /**
     * Builds a hollow outline of height blocks on top of the center column's surface. Only SQUARE
     * and CIRCLE mark edge cells; any other shape leaves isEdge false, and nothing is built.
     */
    private static void applyWallBuilder(Level level, EditorToolParams params, BlockPos center, List<WorldEditorState.BlockStateRecord> undoList, List<BlockChangesPacket.BlockChange> toSync) {
        int r = params.getWallBuilderRadius();
        int height = params.getWallBuilderHeight();
        var shape = params.getWallBuilderShape();

        // Every wall column starts from this one height taken at the center column, whatever the
        // terrain under that column is.
        int baseY = findTopBlock(level, center);

        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                boolean isEdge = false;

                // Логика определения "Поверхности" (Оболочки из блоков)
                if (shape == EditorToolParams.Shape.SQUARE) {
                    // For a square, the outline is the ring where either offset reaches r exactly;
                    // inner cells are left open.
                    isEdge = (Math.abs(dx) == r || Math.abs(dz) == r);
                } else if (shape == EditorToolParams.Shape.CIRCLE) {
                    // For a circle, the outline is the band of cells whose squared distance lies
                    // in [(r-0.5)², (r+0.5)²]. With r = 3 that band is [6.25, 12.25], so (3,0) at
                    // 9 and (2,2) at 8 are kept, while (3,2) at 13 and (2,1) at 5 are not.
                    double distSq = dx*dx + dz*dz;
                    // Оболочка круга (только внешний контур окружности)
                    isEdge = distSq >= (r - 0.5) * (r - 0.5) && distSq <= (r + 0.5) * (r + 0.5);
                }

                if (isEdge) {
                    BlockPos targetXZ = center.m_7918_(dx, 0, dz);
                    if (!level.m_46739_(targetXZ)) continue;

                    // Строим вверх на заданную высоту
                    for (int h = 1; h <= height; h++) {
                        // Positions whose current state fails both m_60795_ and m_247087_ are
                        // skipped, but the loop keeps climbing, so higher layers can still be
                        // placed above such a block.
                        BlockPos pos = targetXZ.m_175288_(baseY + h);
                        BlockState old = level.m_8055_(pos);

                        // Ставим только на место воздуха или заменяемых блоков (трава и т.п.)
                        if (old.m_60795_() || old.m_247087_()) {
                            Block toPlace = params.getBlockFor(EditorTool.WALL_BUILDER);
                            undoList.add(new WorldEditorState.BlockStateRecord(pos.m_7949_(), old));
                            level.m_7731_(pos, toPlace.m_49966_(), 3);
                            toSync.add(new BlockChangesPacket.BlockChange(pos.m_7949_(), toPlace.m_49966_()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Levels a disc of radius r to the clicked block's y. It first removes everything above that y
     * in each column, then fills columns that lie below it.
     */
    private static void applyFlatten(Level level, EditorToolParams params, BlockPos center, List<WorldEditorState.BlockStateRecord> undoList, List<BlockChangesPacket.BlockChange> toSync) {
        int r = params.getFlattenRadius();
        int targetY = center.m_123342_(); // Ровняем по Y центра курсора

        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                // A circular footprint: columns with dx² + dz² > r² are skipped. For example, with
                // r = 2 the offset (2,1) gives 5 > 4 and is dropped.
                if (dx * dx + dz * dz > r * r) continue;

                BlockPos colPos = center.m_7918_(dx, 0, dz);
                if (!level.m_46739_(colPos)) continue;

                // With targetY = 64 and a column topped at 67, the cut loop visits 67, 66 and 65
                // and replaces each non-m_60795_ state there with Blocks.f_50016_; the block at 64
                // is kept.
                int topY = findTopBlock(level, colPos);

                // А) Если блок выше targetY — СРЕЗАЕМ (Vertical Cull)
                for (int y = topY; y > targetY; y--) {
                    BlockPos p = colPos.m_175288_(y);
                    BlockState old = level.m_8055_(p);
                    if (!old.m_60795_()) {
                        undoList.add(new WorldEditorState.BlockStateRecord(p.m_7949_(), old));
                        level.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
                        toSync.add(new BlockChangesPacket.BlockChange(p.m_7949_(), Blocks.f_50016_.m_49966_()));
                    }
                }

                // Б) Если блок ниже targetY — ПОДСЫПАЕМ (Backfill)
                int currentTopY = findTopBlock(level, colPos); // Проверяем заново после среза
                // The top is measured again because the cut just changed the column. With targetY
                // = 64 and a top at 61, y = 62 and 63 get Blocks.f_50493_ and y = 64 gets
                // Blocks.f_50440_.
                if (currentTopY < targetY) {
                    for (int y = currentTopY + 1; y <= targetY; y++) {
                        BlockPos p = colPos.m_175288_(y);
                        BlockState old = level.m_8055_(p);

                        // Ставим траву сверху, грязь снизу
                        Block fillBlock = (y == targetY) ? Blocks.f_50440_ : Blocks.f_50493_;

                        // Fill positions are recorded and overwritten whatever their old state is.
                        undoList.add(new WorldEditorState.BlockStateRecord(p.m_7949_(), old));
                        level.m_7731_(p, fillBlock.m_49966_(), 3);
                        toSync.add(new BlockChangesPacket.BlockChange(p.m_7949_(), fillBlock.m_49966_()));
                    }
                }
            }
        }
    }

    /**
     * Fills the brush volume with one block. It walks the cube from -r to +r on every axis, and
     * CIRCLE narrows the volume by testing center.m_123331_(pos) against r². Any other shape keeps
     * the whole cube.
     */
    private static void applyBrush(Level level, EditorToolParams params, BlockPos center, List<WorldEditorState.BlockStateRecord> undoList, List<BlockChangesPacket.BlockChange> toSync) {
        int r = params.getBrushRadius();
        BlockState block = params.getBrushBlock().m_49966_();
        EditorToolParams.Shape shape = params.getBrushShape();

        // Every position kept by the shape test is written, even one that already holds the brush
        // block, and each one adds an undo record.
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-r, -r, -r), center.m_7918_(r, r, r))) {
            if (!level.m_46739_(pos)) continue;

            // Проверка фигуры: Круг или Квадрат
            if (shape == EditorToolParams.Shape.CIRCLE && center.m_123331_(pos) > r * r) continue;
            if (shape == EditorToolParams.Shape.SQUARE) {
                if (Math.abs(pos.m_123341_() - center.m_123341_()) > r ||
                        Math.abs(pos.m_123342_() - center.m_123342_()) > r ||
                        Math.abs(pos.m_123343_() - center.m_123343_()) > r) continue;
            }

            // The old state is read before m_7731_ so that undo can restore it.
            undoList.add(new WorldEditorState.BlockStateRecord(pos.m_7949_(), level.m_8055_(pos)));
            level.m_7731_(pos, block, 3);
            toSync.add(new BlockChangesPacket.BlockChange(pos.m_7949_(), block));
        }
    }

    /**
     * Uses the same cube and shape filter as applyBrush, but writes Blocks.f_50016_ and leaves out
     * positions that already satisfy m_60795_.
     */
    private static void applyEraser(Level level, EditorToolParams params, BlockPos center, List<WorldEditorState.BlockStateRecord> undoList, List<BlockChangesPacket.BlockChange> toSync) {
        int r = params.getEraserRadius();
        EditorToolParams.Shape shape = params.getEraserShape();

        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-r, -r, -r), center.m_7918_(r, r, r))) {
            if (!level.m_46739_(pos)) continue;

            // ТА ЖЕ логика фигур, что и в кисти
            if (shape == EditorToolParams.Shape.CIRCLE && center.m_123331_(pos) > r * r) continue;
            if (shape == EditorToolParams.Shape.SQUARE) {
                if (Math.abs(pos.m_123341_() - center.m_123341_()) > r ||
                        Math.abs(pos.m_123342_() - center.m_123342_()) > r ||
                        Math.abs(pos.m_123343_() - center.m_123343_()) > r) continue;
            }

            BlockState old = level.m_8055_(pos);
            // Skipping these positions keeps undo records and sync traffic down to blocks that
            // actually change.
            if (old.m_60795_()) continue;

            undoList.add(new WorldEditorState.BlockStateRecord(pos.m_7949_(), old));
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            toSync.add(new BlockChangesPacket.BlockChange(pos.m_7949_(), Blocks.f_50016_.m_49966_()));
        }
    }

    /**
     * Writes the filler block over every position found by computeBlockFillerBlocks. That set
     * holds only positions whose state passed m_60795_ or m_247087_ when it was computed.
     */
    private static void applyBlockFiller(Level level, EditorToolParams params, BlockHitResult hit, List<WorldEditorState.BlockStateRecord> undoList, List<BlockChangesPacket.BlockChange> toSync) {
        BlockState fillBlock = params.getFillerBlock().m_49966_();
        // The radius serves both as the limit for the volume cap and as the Chebyshev reach of the
        // fill.
        Set<BlockPos> filled = computeBlockFillerBlocks(level, hit, params.getFillerRadius());

        for (BlockPos pos : filled) {
            BlockState old = level.m_8055_(pos);
            undoList.add(new WorldEditorState.BlockStateRecord(pos.m_7949_(), old));
            level.m_7731_(pos, fillBlock, 3);
            toSync.add(new BlockChangesPacket.BlockChange(pos.m_7949_(), fillBlock));
        }
    }

    /**
     * The positions applyBlockFiller fills for this hit, also outlined as its preview.
     */
    public static Set<BlockPos> computeBlockFillerBlocks(Level level, BlockHitResult hit, int radius) {
        // If the clicked state passes neither m_60795_ nor m_247087_, the fill would find nothing
        // from there, so it starts from the neighbour across the hit face.
        BlockPos center = hit.m_82425_();
        // Если блок под курсором твёрдый, начинаем заливку с соседнего блока со стороны грани
        BlockState startState = level.m_8055_(center);
        if (!startState.m_60795_() && !startState.m_247087_()) {
            center = center.m_121945_(hit.m_82434_());
        }

        // Защита от зависания: лимит в 50к блоков
        int maxVolume = Math.min(50000, (radius * 2 + 1) * (radius * 2 + 1) * (radius * 2 + 1));

        // The cap is the size of the cube around the start, at most 50000. Radius 10 gives 21³ =
        // 9261; radius 20 gives 41³ = 68921, which is capped to 50000.
        return computeFloodFill(level, center, maxVolume, radius); // Используем радиус как предел поиска
    }

    /** Алгоритм заливки для заполнения и для предпросмотра. Не трогает чанки без загрузки. */
    public static Set<BlockPos> computeFloodFill(Level level, BlockPos start, int maxVolume, int maxDistanceFromStart) {
        // A breadth-first fill across the six face neighbours. It accepts positions that pass
        // m_60795_ or m_247087_, skips those that fail m_46739_, and keeps within a cube of
        // Chebyshev radius maxDistanceFromStart around the start.
        Set<BlockPos> result = new HashSet<>();
        BlockState startState = level.m_8055_(start);
        // A start that is not fillable returns an empty set, so callers get nothing to place.
        if (!startState.m_60795_() && !startState.m_247087_()) return result;

        int sx = start.m_123341_(), sy = start.m_123342_(), sz = start.m_123343_();
        Queue<BlockPos> queue = new ArrayDeque<>();
        queue.add(start.m_7949_());
        // result also serves as the visited set. A position is added when it is queued, so no
        // position is queued twice.
        result.add(start.m_7949_());

        int[] dx = {1, -1, 0, 0, 0, 0};
        int[] dy = {0, 0, 1, -1, 0, 0};
        int[] dz = {0, 0, 0, 0, 1, -1};

        // Both this check and the break below keep the result from growing past maxVolume; the
        // start counts as the first entry.
        while (!queue.isEmpty() && result.size() < maxVolume) {
            BlockPos cur = queue.poll();
            for (int i = 0; i < 6; i++) {
                BlockPos next = cur.m_7918_(dx[i], dy[i], dz[i]);
                if (!level.m_46739_(next) || result.contains(next)) continue;
                // Chebyshev distance, the largest difference on any one axis. For example, a start
                // at (0,64,0) and a neighbour at (3,62,-5) give max(3,2,5) = 5.
                int dist = Math.max(Math.max(Math.abs(next.m_123341_() - sx), Math.abs(next.m_123342_() - sy)), Math.abs(next.m_123343_() - sz));
                if (dist > maxDistanceFromStart) continue;
                BlockState state = level.m_8055_(next);
                if (state.m_60795_() || state.m_247087_()) {
                    result.add(next.m_7949_());
                    queue.add(next);
                    if (result.size() >= maxVolume) break;
                }
            }
        }
        return result;
    }

    /**
     * Smooths a (2r+1)² patch of surface heights by blurring a height grid. It then moves each
     * column's single top block to its new height; blocks below the top are not added or removed.
     */
    private static void applySmoothTerrain(Level level, EditorToolParams params, BlockPos center, List<WorldEditorState.BlockStateRecord> undoList, List<BlockChangesPacket.BlockChange> toSync) {
        int r = params.getSmoothRadius();
        int side = 2 * r + 1;
        int[][] topY = new int[side][side];
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                BlockPos p = center.m_7918_(dx, 0, dz);
                // Columns that fail m_46739_ use center's y as their height, so they still take
                // part in the averages.
                topY[dx + r][dz + r] = level.m_46739_(p) ? findTopBlock(level, p) : center.m_123342_();
            }
        }
        float[][] h = new float[side][side];
        for (int i = 0; i < side; i++)
            for (int j = 0; j < side; j++)
                h[i][j] = topY[i][j];

        float strength = params.getSmoothSeverity() / 100f;
        // The iteration count is 2 plus smoothRatio/15, using integer division. A ratio of 45
        // gives 5 passes; the Math.max only matters for negative ratios.
        int iterations = Math.max(2, 2 + params.getSmoothRatio() / 15);
        for (int iter = 0; iter < iterations; iter++) {
            // A fresh grid for each pass means every cell reads only the previous pass's heights,
            // never cells already updated in this pass.
            float[][] next = new float[side][side];
            for (int i = 0; i < side; i++) {
                for (int j = 0; j < side; j++) {
                    // Border cells are copied unchanged, so the patch edge stays fixed to the
                    // surrounding terrain and the blur cannot pull it.
                    if (i <= 0 || i >= side - 1 || j <= 0 || j >= side - 1) {
                        next[i][j] = h[i][j];
                    } else {
                        float avg = (h[i - 1][j] + h[i + 1][j] + h[i][j - 1] + h[i][j + 1]
                                + h[i - 1][j - 1] + h[i + 1][j - 1] + h[i - 1][j + 1] + h[i + 1][j + 1]) / 8f;
                        // The cell is blended toward the average of its eight neighbours. With
                        // strength 0.5, a height of 70 and a neighbour average of 64 give 67.
                        next[i][j] = (1f - strength) * h[i][j] + strength * avg;
                    }
                }
            }
            h = next;
        }

        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                BlockPos p = center.m_7918_(dx, 0, dz);
                if (!level.m_46739_(p)) continue;
                int i = dx + r, j = dz + r;
                int oldY = topY[i][j];
                // The rounded height is bounded by the level's m_141937_() and m_151558_() - 1
                // using Mth.m_14045_, so the destination stays within those build limits.
                int newY = Mth.m_14045_(Math.round(h[i][j]), level.m_141937_(), level.m_151558_() - 1);
                BlockPos top = p.m_175288_(oldY);
                BlockState oldState = level.m_8055_(top);
                // Only a top block that fails m_60795_ is moved. A column with nothing in it has
                // findTopBlock's fallback y here, and that position is skipped.
                if (oldState.m_60795_()) continue;
                undoList.add(new WorldEditorState.BlockStateRecord(top.m_7949_(), oldState));
                BlockPos dest = p.m_175288_(newY);
                // What the moved block lands on is recorded too, so undo takes it away again.
                if (level.m_46739_(dest)) undoList.add(new WorldEditorState.BlockStateRecord(dest.m_7949_(), level.m_8055_(dest)));
                // Clearing comes before placing so that when newY equals oldY the block is written
                // back and ends unchanged. The two undo records from above then cover the same
                // position.
                level.m_7731_(top, Blocks.f_50016_.m_49966_(), 3);
                toSync.add(new BlockChangesPacket.BlockChange(top.m_7949_(), Blocks.f_50016_.m_49966_()));
                if (level.m_46739_(dest)) {
                    level.m_7731_(dest, oldState, 3);
                    toSync.add(new BlockChangesPacket.BlockChange(dest.m_7949_(), oldState));
                }
            }
        }
    }

    /**
     * Scans downward from m_151558_() - 1 to m_141937_() and returns the first y whose state fails
     * m_60795_. Each call costs one read per level row.
     */
    private static int findTopBlock(Level level, BlockPos pos) {
        for (int y = level.m_151558_() - 1; y >= level.m_141937_(); y--) {
            if (!level.m_8055_(pos.m_175288_(y)).m_60795_()) return y;
        }
        // If the column has nothing in it, the input's own y comes back. So callers that need to
        // know check the state at the returned y, as the extrude and selection code do.
        return pos.m_123342_();
    }

    private static void applyShatter(Level level, EditorToolParams params, BlockPos center,
                                     List<WorldEditorState.BlockStateRecord> undoList,
                                     List<BlockChangesPacket.BlockChange> toSync) {
        // Carves Voronoi cracks through solid blocks inside a cube or sphere of radius r. It works
        // in two phases, so the neighbour test in the second phase can see the full set of marked
        // positions.
        int r = params.getShatterRadius();
        // The cell size is held at 2 or more. Crack width is scaled by 0.12, so a width setting of
        // 3 accepts edge distances up to 0.36.
        double cellSize = Math.max(2.0, params.getShatterCrackSpacing());
        double crackWidth = params.getShatterCrackWidth() * 0.12;
        long seed = params.getShatterSeed();
        EditorToolParams.ShatterShape shape = params.getShatterShape();

        int cx = center.m_123341_(), cy = center.m_123342_(), cz = center.m_123343_();
        Set<BlockPos> toRemove = new HashSet<>();

        // 1. Определяем, какие блоки внутри радиуса попадают в трещины Вороного
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (shape == EditorToolParams.ShatterShape.SPHERE &&
                            (dx * dx + dy * dy + dz * dz > r * r)) continue;
                    BlockPos p = new BlockPos(cx + dx, cy + dy, cz + dz);
                    if (!level.m_46739_(p)) continue;
                    BlockState old = level.m_8055_(p);
                    if (old.m_60795_()) continue;

                    // World coordinates, not offsets from the click, are divided by the cell size.
                    // The same seed therefore gives the same crack pattern wherever and however
                    // often the tool is used.
                    double wx = p.m_123341_() / cellSize;
                    double wy = p.m_123342_() / cellSize;
                    double wz = p.m_123343_() / cellSize;
                    double dist = voronoiEdgeDist(seed, wx, wy, wz);
                    // Small values lie near a boundary between two cells, so only those blocks
                    // become crack candidates.
                    if (dist > crackWidth) continue; // внутри ячейки — не трогаем

                    toRemove.add(p.m_7949_());
                }
            }
        }

        // 2. Убираем только блоки-поверхности — те, что граничат с воздухом
        //    или уже помечены на удаление.
        for (BlockPos p : toRemove) {
            // A marked block is removed only if a face neighbour passes m_60795_ or is itself
            // marked. Isolated marked blocks buried in solid material stay in place.
            boolean nearAir = false;
            for (Direction dir : Direction.values()) {
                BlockPos nb = p.m_121945_(dir);
                if (level.m_8055_(nb).m_60795_() || toRemove.contains(nb)) {
                    nearAir = true;
                    break;
                }
            }
            if (!nearAir) continue;

            BlockState old = level.m_8055_(p);
            undoList.add(new WorldEditorState.BlockStateRecord(p.m_7949_(), old));
            level.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
            toSync.add(new BlockChangesPacket.BlockChange(p.m_7949_(), Blocks.f_50016_.m_49966_()));
        }
    }

    /**
     * Возвращает расстояние до ребра ячейки Вороного в непрерывном пространстве.
     * Малые значения = близко к ребру/трещине.
     */
    private static double voronoiEdgeDist(long seed, double x, double y, double z) {
        // Returns F2 - F1: the distance to the second-nearest feature point minus the distance to
        // the nearest one. It checks the 27 unit cells around the point, each holding one feature
        // point offset by cellHash. The result is 0 exactly halfway between two feature points.
        int ix = (int) Math.floor(x), iy = (int) Math.floor(y), iz = (int) Math.floor(z);
        double nearest = Double.MAX_VALUE, secondNearest = Double.MAX_VALUE;

        for (int ox = -1; ox <= 1; ox++) {
            for (int oy = -1; oy <= 1; oy++) {
                for (int oz = -1; oz <= 1; oz++) {
                    int cellX = ix + ox, cellY = iy + oy, cellZ = iz + oz;
                    double px = cellX + cellHash(seed, cellX, cellY, cellZ, 0);
                    double py = cellY + cellHash(seed, cellX, cellY, cellZ, 1);
                    double pz = cellZ + cellHash(seed, cellX, cellY, cellZ, 2);
                    // Squared distances are kept while ranking the points, and the square roots
                    // are taken only for the final difference. For example, 0.25 and 0.36 give 0.6
                    // - 0.5 = 0.1.
                    double d = (x - px) * (x - px) + (y - py) * (y - py) + (z - pz) * (z - pz);
                    if (d < nearest) {
                        secondNearest = nearest;
                        nearest = d;
                    } else if (d < secondNearest) {
                        secondNearest = d;
                    }
                }
            }
        }
        // Разность расстояний — малая у кромки между двумя ячейками
        return Math.sqrt(secondNearest) - Math.sqrt(nearest);
    }

    /** Детерминированный хеш ячейки в [0, 1]. channel выбирает измерение (0=x, 1=y, 2=z). */
    private static double cellHash(long seed, int x, int y, int z, int channel) {
        // Mixes the seed, the cell coordinates and the channel into one long with multiply, shift
        // and xor steps. The low 16 bits are then scaled to [0, 1], both ends included. The same
        // inputs always give the same value, and each channel gives a separate offset on each axis
        // of a cell.
        long h = seed + x * 374761393L + y * 668265263L + z * 1013904223L + channel * 1234567891L;
        h = (h ^ (h >>> 13)) * 1274126487L;
        h ^= h >>> 16;
        return (h & 0xFFFF) / 65535.0;
    }

    /**
     * Возвращает все позиции, которые будет затронуты инструментом как в предпросмотре, так и при применении.
     */
    public static Set<BlockPos> computeExtrudeBlocks(Level level, BlockPos center, EditorToolParams params) {
        // Uses the same column walk as applyExtrude, so a preview built from this set matches the
        // positions the tool writes.
        Set<BlockPos> out = new HashSet<>();
        int r = params.getExtrudeRadius();
        EditorToolParams.Shape shape = params.getExtrudeShape();
        int reps = params.getExtrudeRepetitions();
        boolean shrink = params.isExtrudeShrink();

        int cx = center.m_123341_(), cz = center.m_123343_();
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                if (shape == EditorToolParams.Shape.CIRCLE && dx * dx + dz * dz > r * r) continue;
                BlockPos column = center.m_7918_(dx, 0, dz);
                int topY = findTopBlock(level, column);
                // Columns where findTopBlock found nothing return their own y; the state test here
                // removes them.
                if (level.m_8055_(column.m_175288_(topY)).m_60795_()) continue;
                for (int layer = 1; layer <= reps; layer++) {
                    // With topY 70 and 3 repetitions, growing yields 71, 72, 73 and shrinking
                    // yields 69, 68, 67. The first position that fails m_46739_ ends that column.
                    int destY = shrink ? (topY - layer) : (topY + layer);
                    BlockPos p = new BlockPos(cx + dx, destY, cz + dz);
                    if (!level.m_46739_(p)) break;
                    out.add(p.m_7949_());
                }
            }
        }
        return out;
    }

    // ── Extrude ───────────────────────────────────────────────────────────────

    private static void applyExtrude(Level level, EditorToolParams params, BlockPos center,
                                     List<WorldEditorState.BlockStateRecord> undoList,
                                     List<BlockChangesPacket.BlockChange> toSync) {
        // Stacks copies of each column's top state above the top, or overwrites the blocks below
        // it when shrink is set. The top block itself is never changed.
        int reps = params.getExtrudeRepetitions();
        boolean shrink = params.isExtrudeShrink();
        int r = params.getExtrudeRadius();
        EditorToolParams.Shape shape = params.getExtrudeShape();

        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                if (shape == EditorToolParams.Shape.CIRCLE && dx * dx + dz * dz > r * r) continue;
                BlockPos column = center.m_7918_(dx, 0, dz);
                int topY = findTopBlock(level, column);
                // The state copied into every layer comes from the surface block, so each column
                // repeats its own top material.
                BlockState surfaceState = level.m_8055_(column.m_175288_(topY));
                if (surfaceState.m_60795_()) continue;

                for (int layer = 1; layer <= reps; layer++) {
                    // Layers are counted outward from the original top, not from the last layer
                    // written, so the loop does not feed on its own output.
                    int destY = shrink ? (topY - layer) : (topY + layer);
                    BlockPos dest = new BlockPos(center.m_123341_() + dx, destY, center.m_123343_() + dz);
                    if (!level.m_46739_(dest)) break;
                    BlockState old = level.m_8055_(dest);
                    undoList.add(new WorldEditorState.BlockStateRecord(dest.m_7949_(), old));
                    // Each destination is recorded and overwritten whatever it held before.
                    level.m_7731_(dest, surfaceState, 3);
                    toSync.add(new BlockChangesPacket.BlockChange(dest.m_7949_(), surfaceState));
                }
            }
        }
    }

    // ── Magic Brush ───────────────────────────────────────────────────────────

    private static void applyMagicBrush(Level level, WorldEditorState state, EditorToolParams params, BlockPos center) {
        // Selects the connected group of face-adjacent positions whose block (m_60734_) matches
        // the clicked one. The search is breadth-first and stops once it reaches the limit. Only
        // the selection is changed; no blocks are written.
        BlockState targetState = level.m_8055_(center);
        if (targetState.m_60795_()) return;

        // In LIQUIDS mode, only a clicked state whose m_60819_() fails m_76178_ is accepted. In
        // any other mode, only one that passes it is accepted; the mismatched case returns without
        // selecting.
        boolean liquids = params.getMagicBrushCompare() == EditorToolParams.CompareType.LIQUIDS;
        boolean targetIsLiquid = !targetState.m_60819_().m_76178_();

        if (liquids && !targetIsLiquid) return;
        if (!liquids && targetIsLiquid) return;

        Set<BlockPos> result = new HashSet<>();
        Queue<BlockPos> queue = new ArrayDeque<>();
        // The clicked block is seeded without the surface test, so it is selected even when
        // surfaceOnly is on.
        queue.add(center.m_7949_());
        result.add(center.m_7949_());

        int limit = params.getMagicBrushLimit();
        boolean surfaceOnly = params.isMagicBrushSurfaceOnly();

        final int[] dx = {1, -1, 0, 0, 0, 0};
        final int[] dy = {0, 0, 1, -1, 0, 0};
        final int[] dz = {0, 0, 0, 0, 1, -1};

        Block targetBlock = targetState.m_60734_();

        // The limit is checked once per dequeued position, not after each add.
        while (!queue.isEmpty() && result.size() < limit) {
            BlockPos cur = queue.poll();
            for (int i = 0; i < 6; i++) {
                BlockPos next = cur.m_7918_(dx[i], dy[i], dz[i]);
                if (!level.m_46739_(next) || result.contains(next)) continue;
                BlockState s = level.m_8055_(next);
                // Matching is by block, so states of the same block with different properties join
                // the selection.
                if (s.m_60734_() != targetBlock) continue;
                // In surface mode, a candidate needs at least one face neighbour whose state
                // passes m_60795_. Blocks fully enclosed by other blocks are not added and so do
                // not spread the search.
                if (surfaceOnly) {
                    boolean hasAirNeighbour = false;
                    for (int j = 0; j < 6; j++) {
                        if (level.m_8055_(next.m_7918_(dx[j], dy[j], dz[j])).m_60795_()) {
                            hasAirNeighbour = true;
                            break;
                        }
                    }
                    if (!hasAirNeighbour) continue;
                }
                result.add(next.m_7949_());
                queue.add(next);
            }
        }

        if (result.isEmpty()) return;

        // This replaces the previous magic-brush set, unlike applySelection, which adds to it.
        state.setMagicBrushSelected(result);

        // The bounding box is the per-axis min and max over the set. For example, (1,5,3) and
        // (4,2,7) give a min of (1,2,3) and a max of (4,5,7).
        BlockPos min = null, max = null;
        for (BlockPos p : result) {
            if (min == null) { min = max = p.m_7949_(); continue; }
            min = new BlockPos(Math.min(min.m_123341_(), p.m_123341_()), Math.min(min.m_123342_(), p.m_123342_()), Math.min(min.m_123343_(), p.m_123343_()));
            max = new BlockPos(Math.max(max.m_123341_(), p.m_123341_()), Math.max(max.m_123342_(), p.m_123342_()), Math.max(max.m_123343_(), p.m_123343_()));
        }
        if (min != null && max != null) state.setSelection(min, max);
    }

    // ── Selection ─────────────────────────────────────────────────────────────

    /** Selection — как магическая кисть в радиусе, но выделяет все блоки (не только одного типа). */
    private static void applySelection(Level level, WorldEditorState state, EditorToolParams params, BlockPos center) {
        // Adds solid columns under a circular or square footprint to the current selection. Each
        // column runs down from its top block until it reaches the depth limit or a state that
        // passes m_60795_.
        int r = params.getSelectionRadius();
        EditorToolParams.Shape shape = params.getSelectionShape();
        boolean surfaceOnly = params.isSelectionSurfaceOnly();
        int depth = params.getSelectionDepth();

        // Starting from a copy of the existing set makes repeated clicks add up rather than
        // replace.
        Set<BlockPos> selected = new HashSet<>(state.getMagicBrushSelected());

        int cx = center.m_123341_(), cy = center.m_123342_(), cz = center.m_123343_();

        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                if (shape == EditorToolParams.Shape.CIRCLE && dx * dx + dz * dz > r * r) continue;

                BlockPos col = new BlockPos(cx + dx, cy, cz + dz);
                // Only dx and dz matter here, since findTopBlock scans the whole column; cy is
                // used only when the column has nothing in it.
                int topY = findTopBlock(level, col);
                if (level.m_8055_(col.m_175288_(topY)).m_60795_()) continue;

                // In surface mode the configured depth applies; otherwise the depth is the
                // footprint width, so r = 2 selects up to 5 blocks per column.
                int maxDepth = surfaceOnly ? depth : (2 * r + 1);

                // The walk stops at the first gap, so blocks below a cave or overhang are not
                // selected.
                for (int dy = 0; dy < maxDepth; dy++) {
                    BlockPos p = new BlockPos(cx + dx, topY - dy, cz + dz);
                    if (!level.m_46739_(p)) break;
                    BlockState s = level.m_8055_(p);
                    if (s.m_60795_()) break;

                    selected.add(p.m_7949_());
                }
            }
        }

        // The bounding box below is rebuilt over the whole set, so it also covers positions from
        // earlier clicks.
        state.setMagicBrushSelected(selected);

        BlockPos min = null, max = null;
        for (BlockPos p : selected) {
            if (min == null) { min = max = p.m_7949_(); continue; }
            min = new BlockPos(Math.min(min.m_123341_(), p.m_123341_()), Math.min(min.m_123342_(), p.m_123342_()), Math.min(min.m_123343_(), p.m_123343_()));
            max = new BlockPos(Math.max(max.m_123341_(), p.m_123341_()), Math.max(max.m_123342_(), p.m_123342_()), Math.max(max.m_123343_(), p.m_123343_()));
        }
        if (min != null && max != null) state.setSelection(min, max);
    }

    // ── Path Tracing helpers ──────────────────────────────────────────────────

    /**
     * Возвращает все блоки предпросмотра пути.
     * Гарантирует, что оба конца каждого отрезка всегда включены в результат.
     */
    public static Set<BlockPos> computePathTracingPreviewBlocks(Level level, WorldEditorState state) {
        // Builds the same position set that applyPathTracingPlace fills, so what the preview shows
        // matches what is placed.
        Set<BlockPos> result = new HashSet<>();
        List<BlockPos> points = state.getPathTracingPoints();
        // One point does not form a path, so nothing is previewed until a second point exists.
        if (points.size() < 2) return result;

        EditorToolParams params = state.getToolParams();
        int pathR = params.getPathRadius();
        EditorToolParams.Shape pathShape = params.getPathShape();

        // The curve is turned into block-sized samples first. Consecutive samples are then bridged
        // with sampleLineVoxels, so the gaps between curve samples are covered.
        List<BlockPos> curve = sampleCurve(points, params.isPathLooped(), params.getPathCurveType());

        for (int i = 0; i < curve.size(); i++) {
            BlockPos a = curve.get(i);
            // The last sample has no successor, so it is stamped on its own; this ends the loop.
            BlockPos b = (i + 1 < curve.size()) ? curve.get(i + 1) : null;
            if (b == null) {
                // Убеждаемся, что конец линии включён
                addPathBrushAt(level, result, a, pathR, pathShape);
                break;
            }
            // Each voxel on the line gets the full brush. The set drops overlapping stamps, so a
            // position appears once however many stamps reach it.
            for (BlockPos sample : sampleLineVoxels(a, b)) {
                addPathBrushAt(level, result, sample, pathR, pathShape);
            }
        }
        return result;
    }

    public static void applyPathTracingPlace(Level level, WorldEditorState state,
                                              List<WorldEditorState.BlockStateRecord> undoList,
                                              List<BlockChangesPacket.BlockChange> toSync) {
        // Writes the path block into every position of the stamped path, recording undo and sync
        // entries in the caller's lists. The stored points are only read.
        List<BlockPos> points = state.getPathTracingPoints();
        if (points.size() < 2) return;
        EditorToolParams params = state.getToolParams();
        int pathR = params.getPathRadius();
        EditorToolParams.Shape pathShape = params.getPathShape();
        BlockState placeState = params.getPathBlock().m_49966_();

        List<BlockPos> curve = sampleCurve(points, params.isPathLooped(), params.getPathCurveType());
        Set<BlockPos> toPlace = new HashSet<>();
        for (int i = 0; i < curve.size(); i++) {
            BlockPos a = curve.get(i);
            BlockPos b = (i + 1 < curve.size()) ? curve.get(i + 1) : null;
            // The same last-sample handling as the preview, so the final control point is stamped
            // too.
            if (b == null) { addPathBrushAt(level, toPlace, a, pathR, pathShape); break; }
            for (BlockPos sample : sampleLineVoxels(a, b))
                addPathBrushAt(level, toPlace, sample, pathR, pathShape);
        }

        // Set order decides the write order; each position is written once, whatever it held
        // before.
        for (BlockPos p : toPlace) {
            BlockState old = level.m_8055_(p);
            undoList.add(new WorldEditorState.BlockStateRecord(p.m_7949_(), old));
            level.m_7731_(p, placeState, 3);
            toSync.add(new BlockChangesPacket.BlockChange(p.m_7949_(), placeState));
        }
    }

    /**
     * Семплирует кривую через контрольные точки.
     * Число семплов: max(segments+1, ceil(totalLength)), не больше 10000,
     * т.е. примерно один семпл на блок длины.
     */
    public static List<BlockPos> sampleCurve(List<BlockPos> points, boolean looped, EditorToolParams.CurveType type) {
        // Turns control points into a list of block positions along the path. Samples are spread
        // evenly in t for each segment, so every segment gets the same number of samples whatever
        // its length.
        List<BlockPos> out = new ArrayList<>();
        if (points.isEmpty()) return out;
        if (points.size() == 1) { out.add(points.get(0).m_7949_()); return out; }

        int n = points.size();

        // Расчёт общей длины для определения числа семплов
        double totalDist = 0;
        // A looped path adds a segment from the last point back to the first.
        int segments = looped ? n : (n - 1);
        for (int s = 0; s < segments; s++) {
            BlockPos a = points.get(s), b = points.get((s + 1) % n);
            totalDist += Math.sqrt(a.m_123331_(b));
        }
        // For example, an open path (0,64,0) → (10,64,0) → (10,64,5) has 2 segments and a length
        // of 15, so it gets 15 samples, about 7 per segment. On the 10-block segment these land
        // about 1.4 blocks apart.
        int samples = Math.max(segments + 1, (int) Math.ceil(totalDist));
        samples = Math.min(samples, 10000);

        BlockPos prev = null;
        for (int i = 0; i < samples; i++) {
            // An open path divides by samples-1 so the last sample reaches t = 1. A loop divides
            // by samples so its last sample stops before coming back to the first point.
            double t = looped
                    ? (double) i / samples
                    : (double) i / (samples - 1);
            t = Math.max(0, Math.min(1, t));

            // u picks the segment in its integer part and the position inside it in its fraction.
            // For example, t = 0.75 with 2 segments gives segment 1 at a local t of 0.5.
            double u = t * segments;
            int seg = (int) Math.floor(u);
            // At t = 1 on an open path seg equals segments, which has no segment; the final
            // control point is used instead.
            if (!looped && seg >= segments) {
                BlockPos last = points.get(n - 1).m_7949_();
                if (prev == null || !last.equals(prev)) { out.add(last); prev = last; }
                continue;
            }
            double localT = u - seg;
            // The wrap only matters for loops, where the last segment runs from point n-1 to point
            // 0.
            int i0 = seg % n;
            int i1 = (seg + 1) % n;

            double x, y, z;
            // Catmull-Rom passes through every control point. Neighbour indices wrap modulo n on
            // looped curves; open curves repeat their end point as its own neighbour. With two
            // points, or with the other curve type, segments are straight.
            if (type == EditorToolParams.CurveType.BEZIER && n >= 3) {
                int iPrev = looped ? (i0 - 1 + n) % n : Math.max(i0 - 1, 0);
                int iNext = looped ? (i1 + 1) % n : Math.min(i1 + 1, n - 1);
                x = catmullRom(localT, points.get(iPrev).m_123341_(), points.get(i0).m_123341_(), points.get(i1).m_123341_(), points.get(iNext).m_123341_());
                y = catmullRom(localT, points.get(iPrev).m_123342_(), points.get(i0).m_123342_(), points.get(i1).m_123342_(), points.get(iNext).m_123342_());
                z = catmullRom(localT, points.get(iPrev).m_123343_(), points.get(i0).m_123343_(), points.get(i1).m_123343_(), points.get(iNext).m_123343_());
            } else {
                BlockPos a = points.get(i0), b = points.get(i1);
                x = Mth.m_14139_(localT, a.m_123341_(), b.m_123341_());
                y = Mth.m_14139_(localT, a.m_123342_(), b.m_123342_());
                z = Mth.m_14139_(localT, a.m_123343_(), b.m_123343_());
            }

            // Coordinates are rounded to the nearest block. Only back-to-back duplicates are
            // removed, so a path that crosses itself can list a position twice.
            BlockPos p = new BlockPos((int) Math.round(x), (int) Math.round(y), (int) Math.round(z));
            if (prev == null || !p.equals(prev)) { out.add(p); prev = p; }
        }
        return out;
    }

    /**
     * Uniform Catmull-Rom for one axis: it returns p1 at t = 0 and p2 at t = 1. For example, with
     * p0 = 0, p1 = 0, p2 = 10 and p3 = 10, t = 0.5 gives 0.5 × (5 + 7.5 - 2.5) = 5.
     */
    private static double catmullRom(double t, double p0, double p1, double p2, double p3) {
        return 0.5 * ((2 * p1)
                + (-p0 + p2) * t
                + (2 * p0 - 5 * p1 + 4 * p2 - p3) * t * t
                + (-p0 + 3 * p1 - 3 * p2 + p3) * t * t * t);
    }

    /** Добавляет в out кисть инструмента в центре pt. */
    private static void addPathBrushAt(Level level, Set<BlockPos> out, BlockPos pt, int pathR, EditorToolParams.Shape pathShape) {
        // Stamps a cube of side 2·pathR+1 around pt; a radius of 0 stamps only pt.
        for (int dx = -pathR; dx <= pathR; dx++) {
            for (int dy = -pathR; dy <= pathR; dy++) {
                for (int dz = -pathR; dz <= pathR; dz++) {
                    // CIRCLE trims the cube to a ball with dx²+dy²+dz² ≤ pathR²; any other shape
                    // keeps the full cube.
                    if (pathShape == EditorToolParams.Shape.CIRCLE && dx * dx + dy * dy + dz * dz > pathR * pathR) continue;
                    BlockPos p = pt.m_7918_(dx, dy, dz);
                    if (!level.m_46739_(p)) continue;
                    out.add(p.m_7949_());
                }
            }
        }
    }

    /** Семплируем отрезок через центры вокселей по линейной интерполяции. */
    private static List<BlockPos> sampleLineVoxels(BlockPos a, BlockPos b) {
        // Samples the segment between a and b at four steps per unit of the distance between their
        // Vec3.m_82512_ points, from ceil(dist * 4). The count is bounded with Mth.m_14008_ to the
        // range 1.0 to 4096.0. A distance of 3 gives 12 steps and 13 sample points.
        Vec3 start = Vec3.m_82512_(a);
        Vec3 end = Vec3.m_82512_(b);
        double dist = start.m_82554_(end);
        // более плотный семплинг для отрезков
        int steps = (int) Mth.m_14008_(Math.ceil(dist * 4d), 1.0, 4096.0);
        List<BlockPos> out = new ArrayList<>(Math.min(steps + 2, 5000));
        BlockPos prev = null;
        // Both ends are included, since i runs from 0 through steps, and t then covers 0 through
        // 1.
        for (int i = 0; i <= steps; i++) {
            double t = steps == 0 ? 1d : (double) i / steps;
            Vec3 p = start.m_165921_(end, t);
            BlockPos bp = BlockPos.m_274446_(p);
            // Consecutive samples in the same block are merged, leaving one entry for each block
            // the line passes through in order.
            if (prev == null || !bp.equals(prev)) {
                out.add(bp);
                prev = bp;
            }
        }
        return out;
    }
}
