// Stand-in for torn.util.Property, written from this project's calls.
package torn.util;

/** A key and value to set on an action. */
public class Property {

    private final String key;
    private final Object value;

    public Property(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
