// Stand-in for palio.application.gui.OmeaTypeColumnModel, written from this project's calls.
package palio.application.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import torn.omea.framework.core.ContextProvider;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.models.ObjectColumnModel;
import torn.omea.gui.models.ObjectTransferModel;

/** Columns of a table of one type's objects: the object's key, or one of its attributes. */
public class OmeaTypeColumnModel implements ObjectColumnModel, ObjectTransferModel {

    private final ContextProvider type;
    /** {title, attribute or null for the key, value class} */
    private final List<Object[]> columns = new ArrayList<Object[]>();

    public OmeaTypeColumnModel(ContextProvider type) {
        this.type = type;
    }

    public void addKey(String title, Class<?> valueClass) {
        columns.add(new Object[]{title, null, valueClass});
    }

    public void addAttribute(String title, String attribute, Class<?> valueClass) {
        columns.add(new Object[]{title, attribute, valueClass});
    }

    public int getColumnCount() {
        return columns.size();
    }

    public String getColumnName(int column) {
        return (String) columns.get(column)[0];
    }

    public Class<?> getColumnClass(int column) {
        return (Class<?>) columns.get(column)[2];
    }

    public Object getValue(Object object, int column) {
        String attribute = (String) columns.get(column)[1];
        if (attribute == null) {
            return ((SimplePool.Id) object).getKey();
        }
        try {
            return type.context().get((OmeaObjectId) object).getAttribute(attribute);
        } catch (OmeaException e) {
            return null; // deleted since the rows were read; the rows follow at once
        }
    }

    /** The values come from objects the list has already read, so this model reads nothing of its own. */
    public void addTransferErrorListener(Consumer<Throwable> listener) {
    }
}
