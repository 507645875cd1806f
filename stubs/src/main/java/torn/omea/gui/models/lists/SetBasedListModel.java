// Stand-in for torn.omea.gui.models.lists.SetBasedListModel, written from this project's calls.
package torn.omea.gui.models.lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.AbstractListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.sets.ObjectSetModel;

/** The objects of a set, ordered by the comparator over their labels; read again whenever the set changes. */
public class SetBasedListModel<T> extends AbstractListModel<T> implements ObjectListModel<T> {

    private final ObjectSetModel set;
    private final ObjectFunctionModel<T, ?> label;
    private final Comparator<Object> comparator;
    private final List<Consumer<Throwable>> errorListeners = new CopyOnWriteArrayList<Consumer<Throwable>>();
    private List<T> items = new ArrayList<T>();

    @SuppressWarnings("unchecked")
    public SetBasedListModel(ObjectSetModel set, ObjectFunctionModel<T, ?> label, @SuppressWarnings("rawtypes") Comparator comparator) {
        this.set = set;
        this.label = label;
        this.comparator = comparator;
        set.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                reload();
            }
        });
        reload();
    }

    @SuppressWarnings("unchecked")
    private void reload() {
        final Map<T, Object> labels = new HashMap<T, Object>();
        try {
            for (OmeaObjectId object : set.getObjects()) {
                labels.put((T) object, label.getValue((T) object));
            }
        } catch (OmeaException e) {
            labels.clear();
            for (Consumer<Throwable> listener : errorListeners) {
                listener.accept(e);
            }
        }
        items = new ArrayList<T>(labels.keySet());
        Collections.sort(items, new Comparator<T>() {
            public int compare(T a, T b) {
                return comparator.compare(labels.get(a), labels.get(b));
            }
        });
        fireContentsChanged(this, 0, Integer.MAX_VALUE);
    }

    public int getSize() {
        return items.size();
    }

    public T getElementAt(int index) {
        return items.get(index);
    }

    public void addTransferErrorListener(Consumer<Throwable> listener) {
        errorListeners.add(listener);
    }
}
