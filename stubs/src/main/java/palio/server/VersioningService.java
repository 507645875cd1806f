// Stand-in for the Palio server's palio.versioning service, written from this project's calls.
package palio.server;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import torn.omea.framework.core.std.SimplePool;
import torn.omea.net.CallParts;

/**
 * The history of the object store. Every commit is recorded and leaves its objects dirty until a revision
 * takes them in; a revision is kept in the pool "revisions" that the versioner services read. Requests:
 * {GET_HISTORY, id}: rows {date, login, CREATE/UPDATE/DELETE};
 * {GET_ARCHIVE_STATE, id, date}: {id, the object's values at that date, or null when it did not exist};
 * {LIST_DIRTIES, all users}: rows {id, login, date of the last change}, only the caller's unless all users;
 * {CREATE_REVISION, comment, ids}: the objects are no longer dirty.
 */
class VersioningService implements PalioServer.Service {

    private final ObjectStore store;

    VersioningService(ObjectStore store) {
        this.store = store;
    }

    public Object handle(PalioServer.Connection connection, Object argument) {
        Object[] request = (Object[]) argument;
        String login = connection.account.login;
        synchronized (store) {
            if ("GET_HISTORY".equals(request[0])) {
                List<Object[]> rows = new ArrayList<Object[]>();
                for (Object[] entry : store.history) {
                    if (entry[0].equals(request[1])) {
                        rows.add(new Object[]{entry[1], entry[2], entry[3]});
                    }
                }
                return rows;
            }
            if ("GET_ARCHIVE_STATE".equals(request[0])) {
                SimplePool.Id id = (SimplePool.Id) request[1];
                for (Object[] entry : store.history) {
                    if (entry[0].equals(id) && ((Date) entry[1]).after((Date) request[2])) {
                        return new Object[]{id, entry[4]};
                    }
                }
                return new Object[]{id, store.pool(id.getPool()).get(id.getKey())};
            }
            if ("LIST_DIRTIES".equals(request[0])) {
                List<Object[]> rows = new ArrayList<Object[]>();
                for (Object[] dirty : store.dirties.values()) {
                    if ((Boolean) request[1] || login.equals(dirty[1])) {
                        rows.add(dirty);
                    }
                }
                return rows;
            }
            if ("CREATE_REVISION".equals(request[0])) {
                store.dirties.keySet().removeAll((Collection<?>) request[2]);
                Map<String, Object> revision = new TreeMap<String, Object>();
                revision.put("comment", request[1]);
                revision.put("login", login);
                revision.put("date", new Timestamp(System.currentTimeMillis()));
                revision.put("objects", new ArrayList<Object>((Collection<?>) request[2]));
                Map<Object, Map<String, Object>> revisions = store.pool("revisions");
                revisions.put(ObjectStore.nextKey(revisions), revision);
                return CallParts.CONFIRMATION;
            }
        }
        throw new IllegalArgumentException("Unknown request " + request[0]);
    }
}
