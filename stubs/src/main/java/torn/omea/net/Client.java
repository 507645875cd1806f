// Stand-in for torn.omea.net.Client, written from this project's calls.
package torn.omea.net;

import torn.omea.framework.errors.OmeaException;

/** A connection to the server. */
public interface Client {

    /** Opens the connection and authorizes it. */
    void connect() throws OmeaException;

    /** Sends a request; with {@code reply} waits for and returns the server's answer. */
    Object send(String service, Object argument, boolean reply) throws OmeaException;

    Object getAuthorizedUser();

    boolean isOperating();

    void shutdown();
}
