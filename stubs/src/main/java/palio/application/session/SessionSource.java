// Stand-in for palio.application.session.SessionSource, written from this project's calls.
package palio.application.session;

public interface SessionSource {

    String getName();

    String getHost();

    int getPort();

    String getInstance();

    String getDefaultLogin();

    String getDefaultPassword();
}
