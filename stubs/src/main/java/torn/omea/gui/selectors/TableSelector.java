// Stand-in for torn.omea.gui.selectors.TableSelector, written from this project's calls.
package torn.omea.gui.selectors;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.sets.ObjectSetModel;

/**
 * A selector over a table whose rows are the list's objects. When the rows change, the selection follows the
 * item selected last while it is there; else, with auto selection (the default), the first row is selected.
 */
public class TableSelector<T> extends AbstractSelector<T> {

    private final JTable table;
    private final Component pane;
    private final ObjectListModel<T> list;
    private boolean autoSelection = true;
    private T kept;

    public TableSelector(final JTable table, Component pane, final ObjectListModel<T> list, ObjectSetModel set) {
        this.table = table;
        this.pane = pane;
        this.list = list;
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(e -> {
            kept = getSelectedItem() != null ? getSelectedItem() : kept;
            selectionChanged();
        });
        table.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (kept != null && !kept.equals(getSelectedItem())) {
                            setSelectedItem(kept);
                        }
                        if (autoSelection && table.getSelectedRow() < 0 && list.getSize() > 0) {
                            table.setRowSelectionInterval(0, 0);
                        }
                    }
                });
            }
        });
    }

    public void setAutoSelectionEnabled(boolean enabled) {
        autoSelection = enabled;
    }

    public T getSelectedItem() {
        int row = table.getSelectedRow();
        return row < 0 || row >= list.getSize() ? null : list.getElementAt(row);
    }

    public void setSelectedItem(Object item) {
        for (int row = 0; row < list.getSize(); row++) {
            if (list.getElementAt(row).equals(item)) {
                table.setRowSelectionInterval(row, row);
                return;
            }
        }
        table.clearSelection();
    }

    public Component getPane() {
        return pane;
    }
}
