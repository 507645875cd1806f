/*
 * Serves the connection timeouts as one shared instance; each getter reads its setting through
 * Globals on every call, so a changed setting applies to the next request for it.
 */
package solvitix.prefs;

import solvitix.Globals;

import torn.omea.net.ClientTimeouts;

/**
 * Network timeouts of the server connection, from the settings.
 */
public class TimeoutsManager implements ClientTimeouts {

    /**
     * Created eagerly when the class loads; getInstance always returns this object.
     */
    private static final TimeoutsManager instance = new TimeoutsManager();

    public static TimeoutsManager getInstance() {
        return instance;
    }

    public int getConnectTimeout() {
        return Globals.getIntParameter("timeout.connect");
    }

    public int getCallTimeout() {
        return Globals.getIntParameter("timeout.call");
    }
}
