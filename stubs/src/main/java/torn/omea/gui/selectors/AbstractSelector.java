// Stand-in for the selection listeners of torn.omea.gui.selectors, written from this project's calls.
package torn.omea.gui.selectors;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/** A selector whose listeners hear of each change of its selected item. */
public abstract class AbstractSelector<T> implements Selector<T> {

    private final List<SelectedObjectListener<T>> listeners = new CopyOnWriteArrayList<SelectedObjectListener<T>>();
    private T selected;

    public void addObjectSelectionListener(SelectedObjectListener<T> listener) {
        listeners.add(listener);
    }

    /** Tells the listeners when the selected item is another than the one they heard of last. */
    protected void selectionChanged() {
        T previous = selected;
        selected = getSelectedItem();
        if (!Objects.equals(previous, selected)) {
            for (SelectedObjectListener<T> listener : listeners) {
                listener.selectedObjectChanged(previous, selected);
            }
        }
    }
}
