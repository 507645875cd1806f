// Stand-in for the queries of torn.omea.framework, written from this project's calls.
package torn.omea.framework.queries;

import torn.omea.framework.core.std.SimplePool;

/** Names one object, or all objects of a pool when its id has no key. */
public class Query {

    private final SimplePool.Id id;

    Query(SimplePool.Id id) {
        this.id = id;
    }

    public SimplePool.Id getId() {
        return id;
    }
}
