// Stand-in for torn.omea.framework.errors.OmeaErrors, written from this project's calls.
package torn.omea.framework.errors;

public class OmeaErrors {

    public static OmeaException contextNotConnected() {
        return new OmeaException("Context is not connected");
    }
}
