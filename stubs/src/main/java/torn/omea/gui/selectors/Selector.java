// Stand-in for torn.omea.gui.selectors.Selector, written from this project's calls.
package torn.omea.gui.selectors;

import java.awt.Component;

/** A component for choosing objects. */
public interface Selector<T> {

    T getSelectedItem();

    void setSelectedItem(Object item);

    void addObjectSelectionListener(SelectedObjectListener<T> listener);

    /** The component holding the selector's view. */
    Component getPane();
}
