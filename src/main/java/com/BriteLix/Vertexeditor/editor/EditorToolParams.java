/*
 * Holds per-tool editor settings and answers per-tool lookups for radius, shape and block. Each
 * setting sits in its own field with a default value. Numeric setters clamp into a fixed range,
 * and block setters fall back to a default constant when given null. getRadiusFor, getShapeFor and
 * getBlockFor switch on the EditorTool to pick the matching field. getBlockFor first consults that
 * tool's Palette and draws a weighted random block whenever the palette has entries.
 */
package com.BriteLix.Vertexeditor.editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Параметры каждого инструмента (радиус, размер, блок и т.д.). */
public class EditorToolParams {
    /**
     * Footprint shapes shared by several tools. Each constant carries a translation key for
     * showing its name, and getShapeFor returns one of these per tool.
     */
    public enum Shape { 
        SQUARE("shape.vertexeditor.square"), 
        CIRCLE("shape.vertexeditor.circle"), 
        TRIANGLE("shape.vertexeditor.triangle"),
        DIAMOND("shape.vertexeditor.diamond");
        
        private final String translationKey;
        Shape(String key) { this.translationKey = key; }
        public String getTranslationKey() { return translationKey; }
    }
    /**
     * Shape choice for the shatter tool only, kept apart from Shape so that it offers just these
     * two options.
     */
    public enum ShatterShape { 
        SPHERE("shape.vertexeditor.sphere"), 
        SQUARE("shape.vertexeditor.square");
        
        private final String translationKey;
        ShatterShape(String key) { this.translationKey = key; }
        public String getTranslationKey() { return translationKey; }
    }
    /**
     * Curve choices for path tracing, each paired with a translation key; the chosen value is read
     * back through getPathCurveType.
     */
    public enum CurveType { 
        BEZIER("curve.vertexeditor.bezier"), 
        QUADRATIC("curve.vertexeditor.quadratic"), 
        CUBIC("curve.vertexeditor.cubic"), 
        SINUSOID("curve.vertexeditor.sinusoid"), 
        SIGMOID("curve.vertexeditor.sigmoid");
        
        private final String translationKey;
        CurveType(String key) { this.translationKey = key; }
        public String getTranslationKey() { return translationKey; }
    }
    /**
     * Comparison mode stored for the magic brush through setMagicBrushCompare.
     */
    public enum CompareType { 
        SOLID("compare.vertexeditor.solid"), 
        LIQUIDS("compare.vertexeditor.liquids");
        
        private final String translationKey;
        CompareType(String key) { this.translationKey = key; }
        public String getTranslationKey() { return translationKey; }
    }

    /**
     * One palette slot, holding a block and its relative weight in the random draw. The fields are
     * public and mutable, so a weight can be edited in place.
     */
    public static class PaletteEntry {
        public Block block;
        public int weight;
        public PaletteEntry(Block b, int w) { block = b; weight = w; }
    }

    public static class Palette {
        public final List<PaletteEntry> entries = new ArrayList<>();
        
        /**
         * Adds the block with the default weight 50, matching existing entries by reference.
         * Adding a block that is already present does nothing, so its current weight is kept.
         */
        public void add(Block b) {
            for (PaletteEntry e : entries) {
                if (e.block == b) return;
            }
            entries.add(new PaletteEntry(b, 50));
        }
        
        /**
         * Removes every entry holding this block; removing a block that is absent changes nothing.
         */
        public void remove(Block b) {
            entries.removeIf(e -> e.block == b);
        }
        
        /**
         * Draws a block with probability proportional to its weight by walking a running sum.
         * Example: weights 50 and 30 give a total of 80. With r=60 the first entry is skipped
         * because 60 < 50 fails, and the second is returned once the sum reaches 80, since 60 <
         * 80.
         */
        public Block getRandomBlock() {
            // An empty palette yields the same fallback block constant that getBlockFor uses for
            // tools without a block.
            if (entries.isEmpty()) return Blocks.f_50016_;
            if (entries.size() == 1) return entries.get(0).block;
            
            int totalWeight = 0;
            for (PaletteEntry e : entries) totalWeight += e.weight;
            // A total of zero or less would make nextInt throw, so the first entry is returned
            // instead.
            if (totalWeight <= 0) return entries.get(0).block;
            
            // r falls in 0..totalWeight-1, so with non-negative weights the loop returns before
            // reaching the final fallback.
            int r = new Random().nextInt(totalWeight);
            int cur = 0;
            for (PaletteEntry e : entries) {
                cur += e.weight;
                if (r < cur) return e.block;
            }
            return entries.get(0).block;
        }
    }

    /**
     * Palettes keyed by tool, created on first request by getPalette. getBlockFor reads this map
     * directly and so never creates one.
     */
    private final Map<EditorTool, Palette> palettes = new HashMap<>();

    public Palette getPalette(EditorTool tool) {
        return palettes.computeIfAbsent(tool, k -> new Palette());
    }

    // Brush
    private int brushRadius = 5;
    private Shape brushShape = Shape.CIRCLE;
    private Block brushBlock = Blocks.f_50069_;

    // Eraser
    private int eraserRadius = 5;
    private Shape eraserShape = Shape.CIRCLE;

    // Block Filler
    private int fillerRadius = 10;
    private Block fillerBlock = Blocks.f_50069_;

    // Smooth
    private int smoothSeverity = 50; // 1-99
    private int smoothRatio = 50;    // 1-100
    private int smoothRadius = 5;    // радиус сглаживания (1-50)

    // Surface Painter
    private int surfacePainterRadius = 5;
    private Shape surfacePainterShape = Shape.CIRCLE;

    // Wall Builder
    private int wallBuilderRadius = 5;
    private Shape wallBuilderShape = Shape.SQUARE;
    private int wallBuilderHeight = 3;

    // Flatten
    private int flattenRadius = 10;

    // Shatter
    private ShatterShape shatterShape = ShatterShape.SPHERE;
    private int shatterRadius = 10;
    private int shatterCrackSpacing = 10;
    private int shatterCrackWidth = 3;
    /**
     * The seed starts random for each instance. randomizeShatterSeed replaces it, while
     * setShatterSeed lets a known value be put back.
     */
    private long shatterSeed = new Random().nextLong();

    // Extrude
    private int extrudeLimit = 1000;      // 1-10000
    private int extrudeRepetitions = 2;   // 1-10
    private boolean extrudeShrink = false; // false=рост, true=сжатие
    private int extrudeRadius = 10;
    private Shape extrudeShape = Shape.CIRCLE;

    // Path Tracing
    private CurveType pathCurveType = CurveType.BEZIER;
    private boolean pathLooped = false;
    private Shape pathShape = Shape.CIRCLE;
    private int pathRadius = 5;
    private Block pathBlock = Blocks.f_50069_;

    // Magic Brush
    private int magicBrushLimit = 5000;        // 1-10000
    private boolean magicBrushSurfaceOnly = false;
    private CompareType magicBrushCompare = CompareType.SOLID;

    // Selection
    private int selectionRadius = 5;
    private Shape selectionShape = Shape.CIRCLE;
    private boolean selectionSurfaceOnly = true;
    private int selectionDepth = 3;               // глубина 1-10

    // === Getters/Setters ===
    public int getBrushRadius() { return brushRadius; }
    /**
     * Clamps the value into 1..100, so 0 becomes 1 and 250 becomes 100. The other int setters
     * follow the same pattern, each with its own upper bound.
     */
    public void setBrushRadius(int v) { brushRadius = Math.max(1, Math.min(100, v)); }
    public Shape getBrushShape() { return brushShape; }
    public void setBrushShape(Shape s) { brushShape = s; }
    public Block getBrushBlock() { return brushBlock; }
    /**
     * A null block falls back to the same default constant the field starts with. The filler and
     * path block setters do the same.
     */
    public void setBrushBlock(Block b) { brushBlock = b != null ? b : Blocks.f_50069_; }

    public int getEraserRadius() { return eraserRadius; }
    public void setEraserRadius(int v) { eraserRadius = Math.max(1, Math.min(100, v)); }
    public Shape getEraserShape() { return eraserShape; }
    public void setEraserShape(Shape s) { eraserShape = s; }

    public int getFillerRadius() { return fillerRadius; }
    /**
     * The filler allows radii up to 1000, far above the cap of 100 used for the brush and eraser.
     */
    public void setFillerRadius(int v) { fillerRadius = Math.max(1, Math.min(1000, v)); }
    public Block getFillerBlock() { return fillerBlock; }
    public void setFillerBlock(Block b) { fillerBlock = b != null ? b : Blocks.f_50069_; }

    public int getSmoothSeverity() { return smoothSeverity; }
    public void setSmoothSeverity(int v) { smoothSeverity = Math.max(1, Math.min(99, v)); }
    public int getSmoothRatio() { return smoothRatio; }
    public void setSmoothRatio(int v) { smoothRatio = Math.max(1, Math.min(100, v)); }
    public int getSmoothRadius() { return smoothRadius; }
    public void setSmoothRadius(int v) { smoothRadius = Math.max(1, Math.min(50, v)); }

    public int getSurfacePainterRadius() { return surfacePainterRadius; }
    public void setSurfacePainterRadius(int v) { surfacePainterRadius = Math.max(1, Math.min(100, v)); }
    public Shape getSurfacePainterShape() { return surfacePainterShape; }
    public void setSurfacePainterShape(Shape s) { surfacePainterShape = s; }

    public int getWallBuilderRadius() { return wallBuilderRadius; }
    public void setWallBuilderRadius(int v) { wallBuilderRadius = Math.max(1, Math.min(50, v)); }
    public Shape getWallBuilderShape() { return wallBuilderShape; }
    public void setWallBuilderShape(Shape s) { wallBuilderShape = s; }
    public int getWallBuilderHeight() { return wallBuilderHeight; }
    public void setWallBuilderHeight(int v) { wallBuilderHeight = Math.max(1, Math.min(128, v)); }

    public int getFlattenRadius() { return flattenRadius; }
    public void setFlattenRadius(int v) { flattenRadius = Math.max(1, Math.min(150, v)); }

    public ShatterShape getShatterShape() { return shatterShape; }
    public void setShatterShape(ShatterShape s) { shatterShape = s; }
    public int getShatterRadius() { return shatterRadius; }
    public void setShatterRadius(int v) { shatterRadius = Math.max(1, Math.min(50, v)); }
    public int getShatterCrackSpacing() { return shatterCrackSpacing; }
    public void setShatterCrackSpacing(int v) { shatterCrackSpacing = Math.max(1, Math.min(50, v)); }
    public int getShatterCrackWidth() { return shatterCrackWidth; }
    /**
     * Crack width is capped at 9, a much tighter bound than radius and spacing, which go up to 50.
     */
    public void setShatterCrackWidth(int v) { shatterCrackWidth = Math.max(1, Math.min(9, v)); }
    public long getShatterSeed() { return shatterSeed; }
    public void setShatterSeed(long v) { shatterSeed = v; }
    /**
     * Creates a fresh Random on each call to pick the new seed.
     */
    public void randomizeShatterSeed() { shatterSeed = new Random().nextLong(); }

    public int getExtrudeLimit() { return extrudeLimit; }
    public void setExtrudeLimit(int v) { extrudeLimit = Math.max(1, Math.min(10000, v)); }
    public int getExtrudeRepetitions() { return extrudeRepetitions; }
    public void setExtrudeRepetitions(int v) { extrudeRepetitions = Math.max(1, Math.min(10, v)); }
    public boolean isExtrudeShrink() { return extrudeShrink; }
    public void setExtrudeShrink(boolean v) { extrudeShrink = v; }
    public int getExtrudeRadius() { return extrudeRadius; }
    public void setExtrudeRadius(int v) { extrudeRadius = Math.max(1, Math.min(50, v)); }
    public Shape getExtrudeShape() { return extrudeShape; }
    public void setExtrudeShape(Shape s) { extrudeShape = s; }

    public CurveType getPathCurveType() { return pathCurveType; }
    public void setPathCurveType(CurveType t) { pathCurveType = t; }
    public boolean isPathLooped() { return pathLooped; }
    public void setPathLooped(boolean v) { pathLooped = v; }
    public Shape getPathShape() { return pathShape; }
    public void setPathShape(Shape s) { pathShape = s; }
    public int getPathRadius() { return pathRadius; }
    public void setPathRadius(int v) { pathRadius = Math.max(1, Math.min(50, v)); }
    public Block getPathBlock() { return pathBlock; }
    public void setPathBlock(Block b) { pathBlock = b != null ? b : Blocks.f_50069_; }

    public int getMagicBrushLimit() { return magicBrushLimit; }
    public void setMagicBrushLimit(int v) { magicBrushLimit = Math.max(1, Math.min(10000, v)); }
    public boolean isMagicBrushSurfaceOnly() { return magicBrushSurfaceOnly; }
    public void setMagicBrushSurfaceOnly(boolean v) { magicBrushSurfaceOnly = v; }
    public CompareType getMagicBrushCompare() { return magicBrushCompare; }
    public void setMagicBrushCompare(CompareType t) { magicBrushCompare = t; }

    public int getSelectionRadius() { return selectionRadius; }
    public void setSelectionRadius(int v) { selectionRadius = Math.max(1, Math.min(50, v)); }
    public Shape getSelectionShape() { return selectionShape; }
    public void setSelectionShape(Shape s) { selectionShape = s; }

    public boolean isSelectionSurfaceOnly() { return selectionSurfaceOnly; }
    public void setSelectionSurfaceOnly(boolean v) { selectionSurfaceOnly = v; }
    public int getSelectionDepth() { return selectionDepth; }
    public void setSelectionDepth(int v) { selectionDepth = Math.max(1, Math.min(10, v)); }
    /**
     * Maps a tool to the radius setting it uses. The magic brush has no radius field and always
     * reports 16, and any tool not listed gets 5.
     */
    public int getRadiusFor(EditorTool tool) {
        return switch (tool) {
            case BRUSH -> getBrushRadius();
            case ERASER -> getEraserRadius();
            case BLOCK_FILLER -> getFillerRadius();
            case SMOOTH_TERRAIN -> getSmoothRadius();
            case SURFACE_PAINTER -> getSurfacePainterRadius();
            case WALL_BUILDER -> getWallBuilderRadius();
            case FLATTEN -> getFlattenRadius();
            case SHATTER -> getShatterRadius();
            case EXTRUDE -> getExtrudeRadius();
            case PATH_TRACING -> getPathRadius();
            case MAGIC_BRUSH -> 16;
            case SELECTION -> getSelectionRadius();
            default -> 5;
        };
    }

    /**
     * Tools without their own shape field, such as the filler or the shatter tool, report CIRCLE.
     */
    public Shape getShapeFor(EditorTool tool) {
        return switch (tool) {
            case BRUSH -> getBrushShape();
            case ERASER -> getEraserShape();
            case SURFACE_PAINTER -> getSurfacePainterShape();
            case WALL_BUILDER -> getWallBuilderShape();
            case EXTRUDE -> getExtrudeShape();
            case PATH_TRACING -> getPathShape();
            case SELECTION -> getSelectionShape();
            default -> Shape.CIRCLE;
        };
    }

    /**
     * A palette with at least one entry overrides the tool's single block field, so each call may
     * return a different block. Only the brush and the filler have a block field here. Every other
     * tool without palette entries gets the fallback constant.
     */
    public Block getBlockFor(EditorTool tool) {
        // Uses get rather than getPalette, so looking up a block never adds an empty palette to
        // the map.
        Palette p = palettes.get(tool);
        if (p != null && !p.entries.isEmpty()) {
            return p.getRandomBlock();
        }
        return switch (tool) {
            case BRUSH -> getBrushBlock();
            case BLOCK_FILLER -> getFillerBlock();
            default -> Blocks.f_50016_;
        };
    }
}
