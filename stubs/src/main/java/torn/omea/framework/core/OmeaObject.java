// Stand-in for torn.omea.framework.core.OmeaObject, written from this project's calls.
package torn.omea.framework.core;

import java.util.Map;

import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;

/**
 * An object's attributes and references (ids of other objects). One got from a read context is read only;
 * one got from an editable context is that context's copy: when committed, a permanent object is written
 * and a transitory one deleted (a new transitory one is left out).
 */
public class OmeaObject {

    SimplePool.Id id;
    final Map<String, Object> values;
    private final boolean editable;
    private final boolean existing;
    private boolean permanent;
    private boolean modified;

    OmeaObject(SimplePool.Id id, Map<String, Object> values, boolean editable, boolean existing) {
        this.id = id;
        this.values = values;
        this.editable = editable;
        this.existing = existing;
        this.permanent = existing;
    }

    public OmeaObjectId getId() {
        return id;
    }

    public Object getAttribute(String name) {
        return values.get(name);
    }

    public OmeaObjectId getReference(String name) {
        return (OmeaObjectId) values.get(name);
    }

    public void setAttribute(String name, Object value) throws OmeaException {
        if (!editable) {
            throw new OmeaException("Object " + id + " is read only");
        }
        values.put(name, value);
        modified = true;
    }

    public void setReference(String name, OmeaObjectId object) throws OmeaException {
        setAttribute(name, object);
    }

    public void makePermanent() {
        permanent = true;
    }

    public void makeTransitory() {
        permanent = false;
    }

    /** The change a commit sends for this object: CREATE, UPDATE, DELETE, or null for none. */
    String change() {
        if (permanent) {
            return !existing ? "CREATE" : modified ? "UPDATE" : null;
        }
        return existing ? "DELETE" : null;
    }
}
