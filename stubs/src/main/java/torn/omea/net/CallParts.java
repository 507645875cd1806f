// Stand-in for torn.omea.net.CallParts, written from this project's calls.
package torn.omea.net;

public class CallParts {

    public static final String CONFIRMATION = "CONFIRMATION";
}
