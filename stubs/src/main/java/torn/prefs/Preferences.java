// Stand-in for torn.prefs.Preferences, written from this project's calls.
package torn.prefs;

import java.util.HashMap;
import java.util.Map;

/** Application preferences in nodes named by paths; kept in memory only. */
public class Preferences {

    private static final Preferences global = new Preferences();

    private final Map<String, Preferences> nodes = new HashMap<String, Preferences>();
    private final Map<String, String> values = new HashMap<String, String>();

    public static Preferences getGlobalInstance() {
        return global;
    }

    public synchronized Preferences node(String path) {
        return nodes.computeIfAbsent(path, p -> new Preferences());
    }

    public synchronized String get(String key, String defaultValue) {
        return values.getOrDefault(key, defaultValue);
    }

    public synchronized void put(String key, String value) {
        values.put(key, value);
    }

    public int getInt(String key, int defaultValue) {
        return Integer.parseInt(get(key, String.valueOf(defaultValue)));
    }

    public void putInt(String key, int value) {
        put(key, String.valueOf(value));
    }
}
