// Stand-in for torn.omea.framework.core.std.SimplePool, written from this project's calls.
package torn.omea.framework.core.std;

import java.util.Objects;

import torn.omea.framework.core.OmeaObjectId;

/** A pool of objects identified by keys. */
public class SimplePool {

    private final String name;

    public SimplePool(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Id getObjectId(Object key) {
        return new Id(name, key);
    }

    /** The id of an object: its pool's name and its key. */
    public static class Id implements OmeaObjectId {
        private final String pool;
        private final Object key;

        public Id(String pool, Object key) {
            this.pool = pool;
            this.key = key;
        }

        public String getPool() {
            return pool;
        }

        public Object getKey() {
            return key;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Id && pool.equals(((Id) other).pool) && Objects.equals(key, ((Id) other).key);
        }

        @Override
        public int hashCode() {
            return Objects.hash(pool, key);
        }

        @Override
        public String toString() {
            return pool + ":" + key;
        }
    }
}
