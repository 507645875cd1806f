// Stand-in for the queries of torn.omea.framework, written from this project's calls.
package torn.omea.framework.queries;

import java.util.Objects;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.std.SimplePool;

/**
 * Names one object, or all objects of a pool when its id has no key; those may be narrowed to the objects
 * whose attribute (or reference) has a value.
 */
public class Query {

    private final SimplePool.Id id;
    private final String attribute;
    private final Object value;

    Query(SimplePool.Id id, String attribute, Object value) {
        this.id = id;
        this.attribute = attribute;
        this.value = value;
    }

    public SimplePool.Id getId() {
        return id;
    }

    public boolean accepts(OmeaObject object) {
        return attribute == null || Objects.equals(object.getAttribute(attribute), value);
    }
}
