// Stand-in for the Palio server's object store, written from this project's calls.
package palio.server;

import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The server's objects: pool name, then key, then attribute or reference name to value.
 * Seeded from entries {@code pool.<pool>.<key>.<name>=<value>}; a numeric key is a Long.
 */
public class ObjectStore {

    private final Map<String, Map<Object, Map<String, Object>>> pools = new TreeMap<String, Map<Object, Map<String, Object>>>();

    ObjectStore(Properties seed) {
        for (String entry : seed.stringPropertyNames()) {
            if (entry.startsWith("pool.")) {
                String[] parts = entry.split("\\.", 4);
                Object key = parts[2].matches("\\d+") ? (Object) Long.valueOf(parts[2]) : parts[2];
                Map<String, Object> object = pool(parts[1]).get(key);
                if (object == null) {
                    object = new TreeMap<String, Object>();
                    pool(parts[1]).put(key, object);
                }
                object.put(parts[3], seed.getProperty(entry));
            }
        }
    }

    /** The objects of a pool by key; created empty when the pool has none yet. */
    public synchronized Map<Object, Map<String, Object>> pool(String name) {
        Map<Object, Map<String, Object>> pool = pools.get(name);
        if (pool == null) {
            pool = new TreeMap<Object, Map<String, Object>>();
            pools.put(name, pool);
        }
        return pool;
    }
}
