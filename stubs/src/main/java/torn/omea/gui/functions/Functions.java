// Stand-in for torn.omea.gui.functions.Functions, written from this project's calls.
package torn.omea.gui.functions;

import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.models.ObjectFunctionModel;

public class Functions {

    /** One function over the domains of all: an object's value is the first that one of them gives. */
    public static <T, V> ObjectFunctionModel<T, V> compound(final ObjectFunctionModel<T, ? extends V>[] functions) {
        return new ObjectFunctionModel<T, V>() {
            public V getValue(T object) throws OmeaException {
                for (ObjectFunctionModel<T, ? extends V> function : functions) {
                    V value = function.getValue(object);
                    if (value != null) {
                        return value;
                    }
                }
                return null;
            }
        };
    }
}
