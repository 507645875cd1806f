// Stand-in for torn.omea.gui.models.sets.QuerySetModel, written from this project's calls.
package torn.omea.gui.models.sets;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.omea.framework.core.ObjectContext;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.queries.Query;

/** A set of objects of a pool given by a query, which can be changed; it starts with none. */
public class QuerySetModel extends OmeaObjectSetModel {

    private final SimplePool pool;
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();

    public QuerySetModel(ObjectContext context, SimplePool pool) {
        super(context, null);
        this.pool = pool;
    }

    public SimplePool getPool() {
        return pool;
    }

    public void setQuery(Query query) {
        this.query = query;
        for (ChangeListener listener : listeners) {
            listener.stateChanged(new ChangeEvent(this));
        }
    }

    @Override
    public void addChangeListener(ChangeListener listener) {
        super.addChangeListener(listener);
        listeners.add(listener);
    }
}
