package solvitix.types.versioner;

import solvitix.project.Session;

import torn.omea.framework.core.ObjectContext;
import torn.omea.net.Client;

/**
 * The versioner data of a session (its revisions), read through the named service.
 */
public class VersionerEnvironment {

    private final ObjectContext context;

    public VersionerEnvironment(String serviceName, Session session, boolean source) {
        context = new ObjectContext(serviceName);
    }

    public void connect(Client client) {
        context.connect(client);
    }

    public void disconnect() {
        context.disconnect();
    }

    public ObjectContext context() {
        return context;
    }
}
