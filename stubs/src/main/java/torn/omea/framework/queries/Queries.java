// Stand-in for torn.omea.framework.queries.Queries, written from this project's calls.
package torn.omea.framework.queries;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;

public class Queries {

    public static Query is(OmeaObjectId id) {
        return new Query((SimplePool.Id) id, null, null);
    }

    public static Query all(SimplePool pool) {
        return new Query(pool.getObjectId(null), null, null);
    }

    /** The objects of the pool whose attribute (or reference) has the value. */
    public static Query equal(SimplePool pool, String attribute, Object value) {
        return new Query(pool.getObjectId(null), attribute, value);
    }
}
