// Stand-in for torn.omea.framework.errors.OmeaException, written from this project's calls.
package torn.omea.framework.errors;

public class OmeaException extends Exception {

    public OmeaException(String message) {
        super(message);
    }

    public OmeaException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
