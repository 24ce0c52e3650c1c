// Stand-in for imgui-java's ImFontAtlas: fonts are not rasterised.
package imgui;

public class ImFontAtlas {
    public void clear() { }
    public void addFontDefault() { }
    public void addFontFromFileTTF(String path, float size, ImFontConfig config, short[] glyphRanges) { }
    public short[] getGlyphRangesDefault() { return new short[] {0x20, 0xFF, 0}; }
    public boolean build() { return true; }
}
