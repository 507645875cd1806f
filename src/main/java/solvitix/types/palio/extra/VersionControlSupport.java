package solvitix.types.palio.extra;

import solvitix.project.Session;

/**
 * Version control of the designer objects of a session.
 */
public class VersionControlSupport {

    private final Session session;

    public VersionControlSupport(Session session) {
        this.session = session;
    }
}
