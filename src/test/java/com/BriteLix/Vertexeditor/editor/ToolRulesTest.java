/*
 * Drives each editing tool through ToolApplier on small hand-built levels and checks the blocks it
 * leaves, its undo records and its previews. One WorldEditorState per case holds the current tool
 * and the parameters that every apply reads; apply picks the tool and hands ToolApplier a hit on
 * one block face. Flat ground and a solid cube keep the expected counts easy to work out by hand.
 * Some cases call the flood-fill, extrude-preview and curve helpers directly.
 */
package com.BriteLix.Vertexeditor.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The rules of the tools, on a server-side level of their own (no reach check, nothing sent). */
class ToolRulesTest {
    private static final BlockState AIR = Blocks.f_50016_.m_49966_(), STONE = Blocks.f_50069_.m_49966_(),
            DIRT = Blocks.f_50493_.m_49966_(), GRASS = Blocks.f_50440_.m_49966_(), WATER = Blocks.f_49990_.m_49966_();

    private final WorldEditorState state = new WorldEditorState();
    /**
     * This is the state's own parameter object, so setters called on it affect the state's next
     * apply.
     */
    private final EditorToolParams params = state.getToolParams();

    /** Stone from y 0 to 4 under grass at y 5, from -10 to 10. */
    private static Level ground() {
        Level level = new Level(false, 0, 32, 16);
        for (BlockPos p : BlockPos.m_121940_(new BlockPos(-10, 0, -10), new BlockPos(10, 5, 10))) {
            level.m_7731_(p, p.m_123342_() == 5 ? GRASS : STONE, 3);
        }
        return level;
    }

    /**
     * Fills the box from lo to hi with block, on an otherwise empty level.
     */
    private static Level cube(BlockPos lo, BlockPos hi, BlockState block) {
        Level level = new Level(false, 0, 32, 16);
        for (BlockPos p : BlockPos.m_121940_(lo, hi)) level.m_7731_(p, block, 3);
        return level;
    }

    private void apply(Level level, EditorTool tool, BlockPos pos, Direction face) {
        state.setCurrentTool(tool);
        ToolApplier.applyIfNeeded(level, state, new BlockHitResult(Vec3.m_82512_(pos), face, pos, false));
    }

    private static long count(Level level, Block block) {
        return level.copyBlocks().values().stream().filter(s -> s.m_60734_() == block).count();
    }

    @Test
    void brushAndEraserTakeTheirShape() {
        Level air = new Level(false, 0, 32, 16);
        // 33 is the number of whole-number offsets with x²+y²+z² ≤ 4: the centre, 6 at distance 1,
        // 12 at √2, 8 at √3 and 6 at 2.
        params.setBrushRadius(2);
        apply(air, EditorTool.BRUSH, new BlockPos(0, 20, 0), Direction.UP);
        assertEquals(33, count(air, Blocks.f_50069_), "a sphere of radius 2");
        // The square covers the earlier sphere, so the total is just 5³.
        params.setBrushShape(EditorToolParams.Shape.SQUARE);
        apply(air, EditorTool.BRUSH, new BlockPos(0, 20, 0), Direction.UP);
        assertEquals(125, count(air, Blocks.f_50069_), "a cube of side 5");

        // The eraser's sphere lies wholly inside this stone cube, so all 33 of its cells are
        // cleared and 92 remain.
        Level cube = cube(new BlockPos(-2, 10, -2), new BlockPos(2, 14, 2), STONE);
        params.setEraserRadius(2);
        apply(cube, EditorTool.ERASER, new BlockPos(0, 12, 0), Direction.UP);
        assertEquals(125 - 33, count(cube, Blocks.f_50069_));
        // popUndo gives the newest step, the eraser's, with one record for each cleared cell.
        assertEquals(33, state.popUndo().records().size(), "air is not recorded");
    }

    @Test
    void blockFillerStartsAgainstTheClickedFaceWithinItsRadiusAndVolume() {
        Level level = ground();
        params.setFillerRadius(2);
        params.setFillerBlock(Blocks.f_50493_);
        // Clicking the top face of the grass starts the fill at (0,6,0). Radius 2 bounds a box
        // with x and z from -2 to 2 and y from 4 to 8, but only y 6..8 is air, so 25 × 3 = 75.
        apply(level, EditorTool.BLOCK_FILLER, new BlockPos(0, 5, 0), Direction.UP);
        assertEquals(5 * 5 * 3, count(level, Blocks.f_50493_), "air within 2 of the block above the face");
        assertEquals(GRASS, level.m_8055_(new BlockPos(0, 5, 0)));
        assertEquals(AIR, level.m_8055_(new BlockPos(0, 9, 0)));

        // Far more than 10 air cells surround (5,6,5), so a result of exactly 10 shows the fill
        // stops at that limit.
        assertEquals(10, ToolApplier.computeFloodFill(level, new BlockPos(5, 6, 5), 10, 5).size());
        assertEquals(Set.of(), ToolApplier.computeFloodFill(level, new BlockPos(5, 3, 5), 100, 5), "a solid start fills nothing");
        // The cell above the buried stone at y 3 is stone too, so the count stays at the earlier
        // 75.
        apply(level, EditorTool.BLOCK_FILLER, new BlockPos(0, 3, 0), Direction.UP);
        assertEquals(75, count(level, Blocks.f_50493_), "against a buried face nothing is filled");
    }

    @Test
    void smoothTerrainRaisesAPitButKeepsTheOuterRingAndUndoesWhole() {
        Level level = ground();
        // Digs a pit one block wide from y 1 to 5 in the centre column, leaving stone at y 0.
        for (int y = 1; y <= 5; y++) level.m_7731_(new BlockPos(0, y, 0), AIR, 3);
        // The single undo at the end must restore this snapshot exactly, so the whole smoothing
        // has to be one history step.
        Map<BlockPos, BlockState> start = level.copyBlocks();
        params.setSmoothRadius(2);
        apply(level, EditorTool.SMOOTH_TERRAIN, new BlockPos(0, 0, 0), Direction.UP);
        assertEquals(AIR, level.m_8055_(new BlockPos(0, 0, 0)), "the pit's floor moved up");
        // Walks the 16 border cells of the 5 × 5 square at distance 2, visiting the corners twice;
        // each must keep grass with air above it.
        for (int i = -2; i <= 2; i++) {
            for (BlockPos ring : List.of(new BlockPos(i, 5, -2), new BlockPos(i, 5, 2), new BlockPos(-2, 5, i), new BlockPos(2, 5, i))) {
                assertEquals(GRASS, level.m_8055_(ring));
                assertEquals(AIR, level.m_8055_(ring.m_7918_(0, 1, 0)));
            }
        }
        UndoRedoHandler.undo(level, state);
        assertEquals(start, level.copyBlocks());
    }

    @Test
    void flattenCutsAboveTheClickedHeightAndBackfillsBelowIt() {
        Level level = ground();
        // Adds a two-high bump above the clicked height at x 1 and digs a two-deep hole at x -1,
        // both within radius 2.
        level.m_7731_(new BlockPos(1, 6, 0), STONE, 3);
        level.m_7731_(new BlockPos(1, 7, 0), STONE, 3);
        level.m_7731_(new BlockPos(-1, 5, 0), AIR, 3);
        level.m_7731_(new BlockPos(-1, 4, 0), AIR, 3);
        params.setFlattenRadius(2);
        apply(level, EditorTool.FLATTEN, new BlockPos(0, 5, 0), Direction.UP);
        assertEquals(AIR, level.m_8055_(new BlockPos(1, 6, 0)));
        assertEquals(AIR, level.m_8055_(new BlockPos(1, 7, 0)));
        // The hole is backfilled with dirt, under grass at the clicked height.
        assertEquals(DIRT, level.m_8055_(new BlockPos(-1, 4, 0)));
        assertEquals(GRASS, level.m_8055_(new BlockPos(-1, 5, 0)));
    }

    @Test
    void shatterCracksTheSameWayForTheSameSeed() {
        params.setShatterSeed(42);
        Level first = ground(), second = ground(), other = ground();
        apply(first, EditorTool.SHATTER, new BlockPos(0, 4, 0), Direction.UP);
        // Two fresh levels with the same seed end identical, so no random state carries over
        // between applies; the comparison with untouched ground shows that something did crack.
        apply(second, EditorTool.SHATTER, new BlockPos(0, 4, 0), Direction.UP);
        assertEquals(first.copyBlocks(), second.copyBlocks());
        assertNotEquals(ground().copyBlocks(), first.copyBlocks());
        params.setShatterSeed(43);
        apply(other, EditorTool.SHATTER, new BlockPos(0, 4, 0), Direction.UP);
        assertNotEquals(first.copyBlocks(), other.copyBlocks());
    }

    @Test
    void extrudeGrowsOrShrinksTheSurfaceWhereItsPreviewShows() {
        params.setExtrudeRadius(1);
        params.setExtrudeShape(EditorToolParams.Shape.SQUARE);
        params.setExtrudeRepetitions(2);
        Level level = ground();
        // The preview is taken before applying, because applying changes the surface that the
        // preview reads.
        Set<BlockPos> preview = ToolApplier.computeExtrudeBlocks(level, new BlockPos(0, 5, 0), params);
        apply(level, EditorTool.EXTRUDE, new BlockPos(0, 5, 0), Direction.UP);
        // 18 is a 3 × 3 square of radius 1 times 2 repetitions; grass at (1,7,1) puts the top
        // layer two blocks above the old surface at y 5.
        assertEquals(18, preview.size());
        for (BlockPos p : preview) assertEquals(GRASS, level.m_8055_(p));
        assertEquals(GRASS, level.m_8055_(new BlockPos(1, 7, 1)));

        params.setExtrudeShrink(true);
        // Shrinking a fresh ground lowers the surface by the same two layers, leaving grass at y 3
        // over stone, and nothing grows above it.
        Level shrink = ground();
        apply(shrink, EditorTool.EXTRUDE, new BlockPos(0, 5, 0), Direction.UP);
        assertEquals(GRASS, shrink.m_8055_(new BlockPos(-1, 3, 0)));
        assertEquals(STONE, shrink.m_8055_(new BlockPos(-1, 2, 0)));
        assertEquals(AIR, shrink.m_8055_(new BlockPos(-1, 6, 0)));
    }

    @Test
    void pathCurveRunsFromTheFirstPointToTheLastOrClosesTheLoop() {
        List<BlockPos> points = List.of(new BlockPos(0, 0, 0), new BlockPos(10, 0, 0), new BlockPos(10, 0, 10));
        for (EditorToolParams.CurveType type : EditorToolParams.CurveType.values()) {
            List<BlockPos> open = ToolApplier.sampleCurve(points, false, type);
            assertEquals(points.get(0), open.get(0));
            assertEquals(points.get(2), open.get(open.size() - 1));
        }
        List<BlockPos> open = ToolApplier.sampleCurve(points, false, EditorToolParams.CurveType.QUADRATIC);
        List<BlockPos> loop = ToolApplier.sampleCurve(points, true, EditorToolParams.CurveType.QUADRATIC);
        // (5,0,5) is the midpoint of the closing leg from (10,0,10) back to (0,0,0), so only the
        // loop reaches it.
        assertTrue(loop.contains(new BlockPos(5, 0, 5)) && !open.contains(new BlockPos(5, 0, 5)), "the loop closes back to the start");
        assertNotEquals(loop.get(0), loop.get(loop.size() - 1), "the start is not repeated");

        Level level = new Level(false, 0, 32, 16);
        // On an empty level, the placed cells must equal the preview set exactly.
        state.addPathTracingPoint(new BlockPos(0, 10, 0));
        state.addPathTracingPoint(new BlockPos(8, 10, 0));
        List<WorldEditorState.BlockStateRecord> undo = new java.util.ArrayList<>();
        ToolApplier.applyPathTracingPlace(level, state, undo, new java.util.ArrayList<>());
        assertEquals(ToolApplier.computePathTracingPreviewBlocks(level, state), level.copyBlocks().keySet());
    }

    @Test
    void magicBrushKeepsToOneKindSolidOrLiquidAndOptionallyToTheSurface() {
        Level level = ground();
        // Swaps a 3 × 3 patch of the grass layer for water.
        for (BlockPos p : BlockPos.m_121940_(new BlockPos(-1, 5, -1), new BlockPos(1, 5, 1))) level.m_7731_(p, WATER, 3);
        apply(level, EditorTool.MAGIC_BRUSH, new BlockPos(0, 5, 0), Direction.UP);
        assertTrue(state.getMagicBrushSelected().isEmpty(), "solid mode leaves water alone");
        params.setMagicBrushCompare(EditorToolParams.CompareType.LIQUIDS);
        apply(level, EditorTool.MAGIC_BRUSH, new BlockPos(0, 5, 0), Direction.UP);
        assertEquals(9, state.getMagicBrushSelected().size());
        state.clearMagicBrushSelected();
        apply(level, EditorTool.MAGIC_BRUSH, new BlockPos(5, 5, 5), Direction.UP);
        assertTrue(state.getMagicBrushSelected().isEmpty(), "liquid mode leaves grass alone");

        params.setMagicBrushCompare(EditorToolParams.CompareType.SOLID);
        // A flood from the top face of a solid 5 × 5 × 5 stone cube takes all 125 cells.
        Level cube = cube(new BlockPos(-2, 10, -2), new BlockPos(2, 14, 2), STONE);
        apply(cube, EditorTool.MAGIC_BRUSH, new BlockPos(0, 14, 0), Direction.UP);
        assertEquals(125, state.getMagicBrushSelected().size());
        // Surface-only drops the 3 × 3 × 3 interior, whose 27 cells have no air neighbour. The
        // selection isn't cleared first, so the result of 98 also shows that an apply replaces the
        // selection rather than adding to it.
        params.setMagicBrushSurfaceOnly(true);
        apply(cube, EditorTool.MAGIC_BRUSH, new BlockPos(0, 14, 0), Direction.UP);
        assertEquals(125 - 27, state.getMagicBrushSelected().size(), "only the shell");
    }
}
