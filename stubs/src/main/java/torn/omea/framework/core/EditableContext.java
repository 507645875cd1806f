// Stand-in for the shared editable context of torn.omea.framework, written from this project's calls.
package torn.omea.framework.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Query;

/**
 * Edits over a read context: copies of its objects and new objects, sent to the server together by
 * {@link #commitChanges()}. The server takes the whole change set or refuses it; the read context then
 * holds what was written.
 */
public class EditableContext {

    private final ObjectContext context;
    private final List<OmeaObject> edited = new ArrayList<OmeaObject>();

    public EditableContext(ObjectContext context) {
        this.context = context;
    }

    public ObjectContext getReadContext() {
        return context;
    }

    public synchronized OmeaObject getEditable(OmeaObjectId id) throws OmeaException {
        for (OmeaObject object : edited) {
            if (object.id.equals(id)) {
                return object;
            }
        }
        OmeaObject object = new OmeaObject((SimplePool.Id) id, new HashMap<String, Object>(context.values(id)), true, true);
        edited.add(object);
        return object;
    }

    /** A new object the query names; without a key the server gives it one when it is committed. */
    public synchronized OmeaObject newTransitoryObject(Query query) {
        OmeaObject object = new OmeaObject(query.getId(), new HashMap<String, Object>(), true, false);
        edited.add(object);
        return object;
    }

    @SuppressWarnings("unchecked")
    public synchronized void commitChanges() throws OmeaException {
        List<Object[]> changes = new ArrayList<Object[]>();
        List<OmeaObject> changed = new ArrayList<OmeaObject>();
        for (OmeaObject object : edited) {
            String change = object.change();
            if (change != null) {
                changes.add(new Object[]{change, object.id,
                        "DELETE".equals(change) ? null : new HashMap<String, Object>(object.values)});
                changed.add(object);
            }
        }
        if (!changes.isEmpty()) {
            List<Object[]> rows = (List<Object[]>) context.call("COMMIT", changes);
            for (int i = 0; i < changed.size(); i++) {
                changed.get(i).id = (SimplePool.Id) rows.get(i)[0];
            }
            context.apply(rows);
        }
        edited.clear();
    }

    public synchronized void cancelChanges() {
        edited.clear();
    }
}
