// Stand-in for Minecraft's Mth: the clamps, lerp and trigonometry the mod calls.
package net.minecraft.util;

public final class Mth {
    /**
     * These are exact values; Minecraft's Mth reads sine from a lookup table, so its results
     * differ slightly.
     */
    public static float m_14031_(float a) { return (float) Math.sin(a); }
    public static float m_14089_(float a) { return (float) Math.cos(a); }
    public static int m_14045_(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }
}
