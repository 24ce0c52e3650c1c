// Stand-in for imgui-java's ImString: an editable text of bounded length.
package imgui.type;

public class ImString {
    private final int capacity;
    private String text = "";

    public ImString(int capacity) { this.capacity = capacity; }

    public String get() { return text; }
    public void set(String value) { text = value.length() > capacity ? value.substring(0, capacity) : value; }
}
