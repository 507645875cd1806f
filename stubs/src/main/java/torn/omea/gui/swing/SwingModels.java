// Stand-in for torn.omea.gui.swing.SwingModels, written from this project's calls.
package torn.omea.gui.swing;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import torn.omea.gui.models.ObjectColumnModel;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.presentation.ObjectPresentation;

public class SwingModels {

    /** Shows each item of a list by its title and icon in the presentation. */
    public static <T> ListCellRenderer<Object> createListRenderer(final ObjectPresentation<T> presentation) {
        return new DefaultListCellRenderer() {
            @Override
            @SuppressWarnings("unchecked")
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected,
                    boolean focused) {
                super.getListCellRendererComponent(list, presentation.getTitle((T) value), index, selected, focused);
                setIcon(presentation.getIcon((T) value));
                return this;
            }
        };
    }

    public static <T> TreeCellRenderer createTreeRenderer(final ObjectPresentation<T> presentation) {
        return new DefaultTreeCellRenderer() {
            @Override
            @SuppressWarnings("unchecked")
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                    boolean leaf, int row, boolean focused) {
                return super.getTreeCellRendererComponent(tree, presentation.getTitle((T) value), selected, expanded, leaf,
                        row, focused);
            }
        };
    }

    /** A table model whose rows are the list's objects and whose columns are the column model's. */
    public static <T> TableModel createTable(final ObjectListModel<T> list, final ObjectColumnModel columns) {
        final AbstractTableModel table = new AbstractTableModel() {
            public int getRowCount() {
                return list.getSize();
            }

            public int getColumnCount() {
                return columns.getColumnCount();
            }

            @Override
            public String getColumnName(int column) {
                return columns.getColumnName(column);
            }

            @Override
            public Class<?> getColumnClass(int column) {
                return columns.getColumnClass(column);
            }

            public Object getValueAt(int row, int column) {
                return columns.getValue(list.getElementAt(row), column);
            }
        };
        list.addListDataListener(new ListDataListener() {
            private int rows = list.getSize();

            public void intervalAdded(ListDataEvent e) {
                contentsChanged(e);
            }

            public void intervalRemoved(ListDataEvent e) {
                contentsChanged(e);
            }

            /** As many rows as before are updated in place, which keeps the selected row; else all is new. */
            public void contentsChanged(ListDataEvent e) {
                if (rows == list.getSize() && rows > 0) {
                    table.fireTableRowsUpdated(0, rows - 1);
                } else {
                    table.fireTableDataChanged();
                }
                rows = list.getSize();
            }
        });
        return table;
    }
}
