// Stand-in for torn.omea.gui.models.Spaces, written from this project's calls.
package torn.omea.gui.models;

import torn.omea.framework.core.std.SimplePool;
import torn.omea.gui.ObjectSpace;

public class Spaces {

    /** The objects of a pool. */
    public static ObjectSpace omeaPool(final SimplePool pool) {
        return new ObjectSpace() {
            public boolean contains(Object object) {
                return object instanceof SimplePool.Id && ((SimplePool.Id) object).getPool().equals(pool.getName());
            }
        };
    }

    /** The objects of any of the spaces. */
    public static ObjectSpace union(final ObjectSpace[] spaces) {
        return new ObjectSpace() {
            public boolean contains(Object object) {
                for (ObjectSpace space : spaces) {
                    if (space.contains(object)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    /** The instances of a class. */
    public static <T> ObjectSpace javaClass(final Class<T> type) {
        return new ObjectSpace() {
            public boolean contains(Object object) {
                return type.isInstance(object);
            }
        };
    }
}
