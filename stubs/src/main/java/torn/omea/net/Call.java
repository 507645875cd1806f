// Stand-in for torn.omea.net.Call, written from this project's calls.
package torn.omea.net;

import torn.omea.framework.errors.OmeaException;

/** One exchange on a client connection. */
public interface Call {

    void say(Object[] data) throws OmeaException;

    Object call() throws OmeaException;
}
