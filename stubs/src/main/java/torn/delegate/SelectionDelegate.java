// Stand-in for torn.delegate.SelectionDelegate, written from this project's calls.
package torn.delegate;

/** Receives the object chosen in a selection dialog. */
public interface SelectionDelegate {

    void objectSelected(Object object);
}
