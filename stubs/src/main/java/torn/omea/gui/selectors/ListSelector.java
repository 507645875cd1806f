// Stand-in for torn.omea.gui.selectors.ListSelector, written from this project's calls.
package torn.omea.gui.selectors;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.sets.ObjectSetModel;

/**
 * A selector over a list whose items are the list model's objects. With auto selection the first item
 * is selected whenever the items change.
 */
public class ListSelector<T> {

    private final JList<T> list;
    private final Component pane;
    private SelectorPopupHandler<T> popupHandler;
    private boolean autoSelection;

    public ListSelector(final JList<T> list, Component pane, final ObjectListModel<T> model, ObjectSetModel set) {
        this.list = list;
        this.pane = pane;
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        model.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                contentsChanged(e);
            }

            public void intervalRemoved(ListDataEvent e) {
                contentsChanged(e);
            }

            public void contentsChanged(ListDataEvent e) {
                if (autoSelection && model.getSize() > 0) {
                    list.setSelectedIndex(0);
                } else if (autoSelection) {
                    list.clearSelection();
                }
            }
        });
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && popupHandler != null) {
                    int index = list.locationToIndex(e.getPoint());
                    Rectangle cell = index < 0 ? null : list.getCellBounds(index, index);
                    popupHandler.performDoubleClick(cell != null && cell.contains(e.getPoint())
                            ? list.getModel().getElementAt(index) : null);
                }
            }
        });
    }

    public void setPopupHandler(SelectorPopupHandler<T> popupHandler) {
        this.popupHandler = popupHandler;
    }

    public boolean canSelect(T object) {
        return object != null;
    }

    public void setAutoSelectionEnabled(boolean enabled) {
        autoSelection = enabled;
    }

    public JComponent getControl() {
        return list;
    }

    public T getSelectedItem() {
        int index = list.getSelectedIndex();
        return index < 0 || index >= list.getModel().getSize() ? null : list.getModel().getElementAt(index);
    }

    public Component getPane() {
        return pane;
    }
}
