// Stand-in for the read context of torn.omea.framework, written from this project's calls.
package torn.omea.framework.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaErrors;
import torn.omea.framework.errors.OmeaException;
import torn.omea.net.CallCases;
import torn.omea.net.Client;

/**
 * The objects of a service's pools as the server has them. A pool is read on first use and kept; what the
 * editable contexts over it commit is taken in. Listeners hear of each change on the Swing thread.
 */
public class ObjectContext {

    private final String service;
    private final Map<String, Map<Object, Map<String, Object>>> pools = new HashMap<String, Map<Object, Map<String, Object>>>();
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();
    private Client client;

    public ObjectContext(String service) {
        this.service = service;
    }

    /** Reads through the client from now on; what was read before is read again. */
    public synchronized void connect(Client client) {
        this.client = client;
        pools.clear();
        fireChanged();
    }

    public synchronized void disconnect() {
        client = null;
        pools.clear();
    }

    public synchronized OmeaObject get(OmeaObjectId id) throws OmeaException {
        return new OmeaObject((SimplePool.Id) id, values(id), false, true);
    }

    synchronized Map<String, Object> values(OmeaObjectId id) throws OmeaException {
        SimplePool.Id poolId = (SimplePool.Id) id;
        Map<String, Object> values = pool(poolId.getPool()).get(poolId.getKey());
        if (values == null) {
            throw new OmeaException("No object " + id);
        }
        return values;
    }

    /** The ids of a pool's objects. */
    public synchronized List<OmeaObjectId> getObjects(String pool) throws OmeaException {
        List<OmeaObjectId> ids = new ArrayList<OmeaObjectId>();
        for (Object key : pool(pool).keySet()) {
            ids.add(new SimplePool.Id(pool, key));
        }
        return ids;
    }

    /** Forgets a pool, so that it is read from the server again. */
    public synchronized void reload(String pool) {
        pools.remove(pool);
        fireChanged();
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    @SuppressWarnings("unchecked")
    private Map<Object, Map<String, Object>> pool(String name) throws OmeaException {
        Map<Object, Map<String, Object>> pool = pools.get(name);
        if (pool == null) {
            pool = (Map<Object, Map<String, Object>>) call("READ", name);
            pools.put(name, pool);
        }
        return pool;
    }

    /** Sends a request to the service; a failure the server answers with is thrown. */
    synchronized Object call(String request, Object argument) throws OmeaException {
        if (client == null) {
            throw OmeaErrors.contextNotConnected();
        }
        Object reply = CallCases.query(client, service, new Object[]{request, argument}).call();
        if (reply instanceof Throwable) {
            throw new OmeaException((Throwable) reply);
        }
        return reply;
    }

    /** Takes in the rows a commit wrote: {id, values or null when deleted}. */
    @SuppressWarnings("unchecked")
    synchronized void apply(List<Object[]> rows) {
        for (Object[] row : rows) {
            SimplePool.Id id = (SimplePool.Id) row[0];
            Map<Object, Map<String, Object>> pool = pools.get(id.getPool());
            if (pool != null && row[1] == null) {
                pool.remove(id.getKey());
            } else if (pool != null) {
                pool.put(id.getKey(), (Map<String, Object>) row[1]);
            }
        }
        fireChanged();
    }

    private void fireChanged() {
        Runnable fire = new Runnable() {
            public void run() {
                for (ChangeListener listener : listeners) {
                    listener.stateChanged(new ChangeEvent(ObjectContext.this));
                }
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            fire.run();
        } else {
            SwingUtilities.invokeLater(fire);
        }
    }
}
