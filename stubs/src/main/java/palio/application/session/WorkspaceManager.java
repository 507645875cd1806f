// Stand-in for palio.application.session.WorkspaceManager, written from this project's calls.
package palio.application.session;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The open sessions' listeners: they hear of each session that is closed. */
public class WorkspaceManager {

    private static final List<WorkspaceListener> listeners = new CopyOnWriteArrayList<WorkspaceListener>();

    public static void addWorkspaceListener(WorkspaceListener listener) {
        listeners.add(listener);
    }

    public static void removeWorkspaceListener(WorkspaceListener listener) {
        listeners.remove(listener);
    }

    static void sessionRemoved(CommonSession session) {
        for (WorkspaceListener listener : listeners) {
            listener.sessionRemoved(session);
        }
    }
}
