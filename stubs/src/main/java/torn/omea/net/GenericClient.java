// Stand-in for torn.omea.net.GenericClient, written from this project's calls.
package torn.omea.net;

import torn.omea.framework.errors.OmeaException;

public abstract class GenericClient implements Client {

    /** Told about the subscription's start and failure; supplies the authorization. */
    public interface Delegate {

        void subscriptionStarted();

        void subscriptionFailed(OmeaException ex);

        void authorization(Call call) throws OmeaException;
    }
}
