package solvitix.types.palio;

import solvitix.project.Session;

import torn.omea.net.Client;

/**
 * The Palio designer data of a session, read through the named service.
 */
public class PalioEnvironment {

    private final String serviceName;
    private final Session session;
    private Client client;

    public PalioEnvironment(String serviceName, Session session) {
        this.serviceName = serviceName;
        this.session = session;
    }

    public void connect(Client client) {
        this.client = client;
    }

    public void disconnect() {
        client = null;
    }
}
