// Stand-in for the timeouts a torn.omea.net.DefaultClient is given, written from this project's calls.
package torn.omea.net;

public interface ClientTimeouts {

    int getConnectTimeout();

    int getCallTimeout();
}
