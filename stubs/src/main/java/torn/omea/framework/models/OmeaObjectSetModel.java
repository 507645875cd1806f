// Stand-in for torn.omea.framework.models.OmeaObjectSetModel, written from this project's calls.
package torn.omea.framework.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.event.ChangeListener;

import torn.omea.framework.core.ObjectContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Query;
import torn.omea.gui.models.sets.ObjectSetModel;

/** The objects of a query in a read context (none without a query); it changes with the context. */
public class OmeaObjectSetModel implements ObjectSetModel {

    private final ObjectContext context;
    protected Query query;

    public OmeaObjectSetModel(ObjectContext context, Query query) {
        this.context = context;
        this.query = query;
    }

    public Collection<OmeaObjectId> getObjects() throws OmeaException {
        List<OmeaObjectId> objects = new ArrayList<OmeaObjectId>();
        if (query != null) {
            for (OmeaObjectId id : context.getObjects(query.getId().getPool())) {
                if (query.accepts(context.get(id))) {
                    objects.add(id);
                }
            }
        }
        return objects;
    }

    /** Whether the object is in the set; a set that cannot be read holds none. */
    public boolean contains(Object object) {
        try {
            return getObjects().contains(object);
        } catch (OmeaException e) {
            return false;
        }
    }

    public void refresh() {
        if (query != null) {
            context.reload(query.getId().getPool());
        }
    }

    public void addChangeListener(ChangeListener listener) {
        context.addChangeListener(listener);
    }
}
