// Stand-in for torn.omea.gui.selectors.SelectedObjectListener, written from this project's calls.
package torn.omea.gui.selectors;

public interface SelectedObjectListener<T> {

    void selectedObjectChanged(T previous, T next);
}
