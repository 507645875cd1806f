// Stand-in for torn.omea.gui.models.presentation.AbstractPresentation, written from this project's calls.
package torn.omea.gui.models.presentation;

import java.util.function.Consumer;

import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.ObjectFunctionModel;

/** A presentation of the objects of a space. */
public abstract class AbstractPresentation<T> implements ObjectPresentation<T> {

    private final ObjectSpace space;

    protected AbstractPresentation(ObjectSpace space) {
        this.space = space;
    }

    /** The function's value for an object of the space; null for other objects and objects that cannot be read. */
    protected Object value(ObjectFunctionModel<T, ?> function, T object) {
        try {
            return function != null && space.contains(object) ? function.getValue(object) : null;
        } catch (OmeaException e) {
            return null;
        }
    }

    /** The presentation shows objects that its view has already read, so it reads nothing of its own. */
    public void addTransferErrorListener(Consumer<Throwable> listener) {
    }
}
