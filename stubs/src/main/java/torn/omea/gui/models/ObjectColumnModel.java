// Stand-in for torn.omea.gui.models.ObjectColumnModel, written from this project's calls.
package torn.omea.gui.models;

/** The columns of a table of objects. */
public interface ObjectColumnModel {

    int getColumnCount();

    String getColumnName(int column);

    Class<?> getColumnClass(int column);

    Object getValue(Object object, int column);
}
