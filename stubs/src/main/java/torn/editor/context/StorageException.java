// Stand-in for torn.editor.context.StorageException, written from this project's calls.
package torn.editor.context;

/** An item's content could not be loaded or stored. */
public class StorageException extends Exception {

    public StorageException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
