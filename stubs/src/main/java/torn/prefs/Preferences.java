// Stand-in for torn.prefs.Preferences, written from this project's calls.
package torn.prefs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Application preferences in nodes named by paths; kept in memory only. A node's listeners hear of each value put. */
public class Preferences {

    private static final Preferences global = new Preferences();

    private final Map<String, Preferences> nodes = new HashMap<String, Preferences>();
    private final Map<String, String> values = new HashMap<String, String>();
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();

    public static Preferences getGlobalInstance() {
        return global;
    }

    public synchronized Preferences node(String path) {
        return nodes.computeIfAbsent(path, p -> new Preferences());
    }

    public synchronized String get(String key, String defaultValue) {
        return values.getOrDefault(key, defaultValue);
    }

    public void put(String key, String value) {
        synchronized (this) {
            values.put(key, value);
        }
        for (ChangeListener listener : listeners) {
            listener.stateChanged(new ChangeEvent(this));
        }
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    public int getInt(String key, int defaultValue) {
        return Integer.parseInt(get(key, String.valueOf(defaultValue)));
    }

    public void putInt(String key, int value) {
        put(key, String.valueOf(value));
    }
}
