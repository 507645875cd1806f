// Stand-in for torn.omea.gui.selectors.SelectorPopupHandler, written from this project's calls.
package torn.omea.gui.selectors;

/** Handles mouse actions on a selector's items. */
public interface SelectorPopupHandler<T> {

    /** The item double-clicked, or null when the click was beside the items. */
    void performDoubleClick(T object);
}
