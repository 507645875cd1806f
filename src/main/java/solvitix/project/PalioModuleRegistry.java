package solvitix.project;

import pl.com.torn.jpalio.lang.classes.RemotePalioClassRegistry;

/**
 * The Palio modules of a session and their functions.
 */
public class PalioModuleRegistry {

    private final Session session;
    private final RemotePalioClassRegistry classRegistry;

    public PalioModuleRegistry(Session session, RemotePalioClassRegistry classRegistry) {
        this.session = session;
        this.classRegistry = classRegistry;
    }
}
