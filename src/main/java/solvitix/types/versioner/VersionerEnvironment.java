package solvitix.types.versioner;

import solvitix.project.Session;

import torn.omea.net.Client;

/**
 * The versioner data of a session, read through the named service.
 */
public class VersionerEnvironment {

    private final String serviceName;
    private final Session session;
    private final boolean source;
    private Client client;

    public VersionerEnvironment(String serviceName, Session session, boolean source) {
        this.serviceName = serviceName;
        this.session = session;
        this.source = source;
    }

    public void connect(Client client) {
        this.client = client;
    }

    public void disconnect() {
        client = null;
    }
}
