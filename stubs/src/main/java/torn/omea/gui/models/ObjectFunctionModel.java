// Stand-in for torn.omea.gui.models.ObjectFunctionModel, written from this project's calls.
package torn.omea.gui.models;

import torn.omea.framework.errors.OmeaException;

/** Maps an object to a value, such as an attribute or a referenced object. */
public interface ObjectFunctionModel<T, V> {

    V getValue(T object) throws OmeaException;
}
