// Stand-in for the Palio server's object store, written from this project's calls.
package palio.server;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import torn.omea.framework.core.std.SimplePool;

/**
 * The server's objects: pool name, then key, then attribute or reference name to value.
 * Seeded from entries {@code pool.<pool>.<key>.<name>=<value>}; a numeric key is a Long, and {@link #SCHEMA}
 * types the values (a reference is the SimplePool.Id of the object it names).
 * As the service palio.designer-sql (and the versioner services) it answers {"READ", pool} with the
 * pool's objects and {"COMMIT", changes} by writing the change set, all of it or none.
 */
public class ObjectStore implements PalioServer.Service {

    /** Pool.name: the pool a reference names, or the type of a value (timestamp, number, boolean, bytes in base64). */
    private static final Map<String, String> SCHEMA = new HashMap<String, String>();

    static {
        for (String entry : ("types.parent=types objects.type=types objects.object-type=object-types pages.type=types"
                + " pages.object-type=object-types privileges.type=types media.type=types media.mimeType=mime-types"
                + " media.content=media-contents"
                + " media.lastUpdated=timestamp media.docSize=number media.noChecksum=boolean"
                + " media-contents.content=bytes").split(" ")) {
            SCHEMA.put(entry.split("=")[0], entry.split("=")[1]);
        }
    }

    private final Map<String, Map<Object, Map<String, Object>>> pools = new TreeMap<String, Map<Object, Map<String, Object>>>();
    /** Each committed change: {id, date, login, CREATE, UPDATE or DELETE, the values before or null}. */
    final List<Object[]> history = new ArrayList<Object[]>();
    /** The objects changed since their last revision: id to {id, login, date}. */
    final Map<SimplePool.Id, Object[]> dirties = new LinkedHashMap<SimplePool.Id, Object[]>();

    ObjectStore(Properties seed) {
        for (String entry : seed.stringPropertyNames()) {
            if (entry.startsWith("pool.")) {
                String[] parts = entry.split("\\.", 4);
                Object key = key(parts[2]);
                Map<String, Object> object = pool(parts[1]).get(key);
                if (object == null) {
                    object = new TreeMap<String, Object>();
                    pool(parts[1]).put(key, object);
                }
                object.put(parts[3], value(parts[1] + "." + parts[3], seed.getProperty(entry)));
            }
        }
    }

    private static Object key(String text) {
        return text.matches("\\d+") ? (Object) Long.valueOf(text) : text;
    }

    private static Object value(String name, String text) {
        String type = SCHEMA.get(name);
        if (type == null) {
            return text;
        }
        switch (type) {
        case "timestamp":
            return Timestamp.valueOf(text);
        case "number":
            return new BigInteger(text);
        case "boolean":
            return Boolean.valueOf(text);
        case "bytes":
            return Base64.getDecoder().decode(text);
        default:
            return new SimplePool.Id(type, key(text));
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

    @SuppressWarnings("unchecked")
    public Object handle(PalioServer.Connection connection, Object argument) {
        Object[] request = (Object[]) argument;
        if ("READ".equals(request[0])) {
            return read((String) request[1]);
        }
        if ("COMMIT".equals(request[0])) {
            return commit((List<Object[]>) request[1], connection.account.login);
        }
        throw new IllegalArgumentException("Unknown request " + request[0]);
    }

    private synchronized Map<Object, Map<String, Object>> read(String pool) {
        return copy(pool(pool));
    }

    private static Map<Object, Map<String, Object>> copy(Map<Object, Map<String, Object>> pool) {
        Map<Object, Map<String, Object>> copy = new TreeMap<Object, Map<String, Object>>();
        for (Map.Entry<Object, Map<String, Object>> object : pool.entrySet()) {
            copy.put(object.getKey(), new TreeMap<String, Object>(object.getValue()));
        }
        return copy;
    }

    /**
     * Writes the changes {CREATE, UPDATE or DELETE, id, values or null} and records them; a created object
     * without a key gets the next one, a created media without content an empty one under its key. Refused as a
     * whole when an object to create exists, one to change does not, or a reference would name a missing object.
     * Answers a row {id, values} for each change, then one for each content made.
     */
    @SuppressWarnings("unchecked")
    synchronized List<Object[]> commit(List<Object[]> changes, String login) {
        Map<String, Map<Object, Map<String, Object>>> copy = new TreeMap<String, Map<Object, Map<String, Object>>>();
        for (String name : pools.keySet()) {
            copy.put(name, copy(pools.get(name)));
        }
        Date now = new Date();
        List<Object[]> rows = new ArrayList<Object[]>();
        List<Object[]> entries = new ArrayList<Object[]>();
        List<Object[]> created = new ArrayList<Object[]>();
        for (Object[] change : changes) {
            SimplePool.Id id = (SimplePool.Id) change[1];
            Map<Object, Map<String, Object>> pool = copy.get(id.getPool());
            if (pool == null) {
                pool = new TreeMap<Object, Map<String, Object>>();
                copy.put(id.getPool(), pool);
            }
            boolean create = "CREATE".equals(change[0]);
            if (create && id.getKey() == null) {
                id = new SimplePool.Id(id.getPool(), nextKey(pool));
            }
            if (create == pool.containsKey(id.getKey())) {
                throw new IllegalStateException(create ? "Object " + id + " already exists" : "No object " + id);
            }
            Map<String, Object> values = (Map<String, Object>) change[2];
            if (create && id.getPool().equals("media") && values.get("content") == null) {
                SimplePool.Id content = new SimplePool.Id("media-contents", id.getKey());
                values = new TreeMap<String, Object>(values);
                values.put("content", content);
                Map<String, Object> empty = new TreeMap<String, Object>(Map.of("content", new byte[0]));
                copy.computeIfAbsent(content.getPool(), name -> new TreeMap<Object, Map<String, Object>>()).put(id.getKey(), empty);
                created.add(new Object[]{content, new TreeMap<String, Object>(empty)});
            }
            entries.add(new Object[]{id, now, login, change[0], pool.get(id.getKey())});
            if (values == null) {
                pool.remove(id.getKey());
            } else {
                pool.put(id.getKey(), new TreeMap<String, Object>(values));
            }
            rows.add(new Object[]{id, values});
        }
        rows.addAll(created);
        for (Map.Entry<String, Map<Object, Map<String, Object>>> pool : copy.entrySet()) {
            for (Map.Entry<Object, Map<String, Object>> object : pool.getValue().entrySet()) {
                for (Object value : object.getValue().values()) {
                    if (value instanceof SimplePool.Id && !exists(copy, (SimplePool.Id) value)) {
                        throw new IllegalStateException("Object " + pool.getKey() + ":" + object.getKey()
                                + " refers to the missing " + value);
                    }
                }
            }
        }
        for (Map.Entry<String, Map<Object, Map<String, Object>>> pool : copy.entrySet()) {
            pool(pool.getKey()).clear();
            pool(pool.getKey()).putAll(pool.getValue());
        }
        for (Object[] entry : entries) {
            history.add(entry);
            dirties.put((SimplePool.Id) entry[0], new Object[]{entry[0], login, now});
        }
        return rows;
    }

    private static boolean exists(Map<String, Map<Object, Map<String, Object>>> pools, SimplePool.Id id) {
        return pools.containsKey(id.getPool()) && pools.get(id.getPool()).containsKey(id.getKey());
    }

    /** The key after the greatest numeric key of a pool. */
    static Long nextKey(Map<Object, Map<String, Object>> pool) {
        long last = 0;
        for (Object key : pool.keySet()) {
            if (key instanceof Long) {
                last = Math.max(last, (Long) key);
            }
        }
        return last + 1;
    }
}
