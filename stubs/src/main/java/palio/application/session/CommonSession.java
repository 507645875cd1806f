// Stand-in for palio.application.session.CommonSession, written from this project's calls.
package palio.application.session;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class CommonSession {

    protected SessionSource source;
    private final List<SessionListener> listeners = new CopyOnWriteArrayList<SessionListener>();

    protected CommonSession(SessionSource source) {
        this.source = source;
    }

    public abstract boolean isConnected();

    public void addSessionListener(SessionListener listener) {
        listeners.add(listener);
    }

    protected void fireSessionOpened() {
        for (SessionListener listener : listeners) {
            listener.sessionOpened(this);
        }
    }

    protected void fireSessionClosed() {
        for (SessionListener listener : listeners) {
            listener.sessionClosed(this);
        }
        WorkspaceManager.sessionRemoved(this);
    }

    protected void fireConnectionEstablished() {
        Logger.getLogger("palio.application").log(Level.INFO, "Connected to " + source.getName());
    }

    protected void fireConnectionLost(Exception ex) {
        Logger.getLogger("palio.application").log(Level.WARNING, "Connection to " + source.getName() + " lost", ex);
    }
}
