// Stand-in for palio.application.session.WorkspaceListener, written from this project's calls.
package palio.application.session;

public interface WorkspaceListener {

    void sessionAdded(CommonSession session);

    void sessionRemoved(CommonSession session);

    void activeSessionChanged(CommonSession oldSession, CommonSession newSession);
}
