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

    /** The instances of a class. */
    public static <T> ObjectSpace javaClass(final Class<T> type) {
        return new ObjectSpace() {
            public boolean contains(Object object) {
                return type.isInstance(object);
            }
        };
    }
}
