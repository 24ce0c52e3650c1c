// Stand-in for Minecraft's KeyMapping: a named key, down while the host says its key is down.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private final int key;
    private final String category;
    private boolean down;

    public KeyMapping(String name, int key, String category) {
        this.name = name;
        this.key = key;
        this.category = category;
    }

    public boolean m_90857_() { return down; }
    public void setDown(boolean down) { this.down = down; }
    public String getName() { return name; }
    public int getKey() { return key; }
    public String getCategory() { return category; }
}
