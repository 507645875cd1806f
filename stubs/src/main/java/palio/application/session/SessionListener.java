// Stand-in for the listener of a palio.application.session.CommonSession, written from this project's calls.
package palio.application.session;

public interface SessionListener {

    void sessionOpened(CommonSession session);

    void sessionClosed(CommonSession session);
}
