// Stand-in for torn.omea.gui.models.presentation.CompoundPresentation, written from this project's calls.
package torn.omea.gui.models.presentation;

import java.util.function.Consumer;

import javax.swing.Icon;

/** Shows each part of an object as the first of the presentations that gives it. */
public class CompoundPresentation<T> implements ObjectPresentation<T> {

    private final ObjectPresentation<T>[] presentations;

    public CompoundPresentation(ObjectPresentation<T>[] presentations) {
        this.presentations = presentations;
    }

    public Object getTitle(T object) {
        return first(0, object);
    }

    public Object getInfo(T object) {
        return first(1, object);
    }

    public Object getHint(T object) {
        return first(2, object);
    }

    public Icon getIcon(T object) {
        return (Icon) first(3, object);
    }

    /** The part (0 title, 1 info, 2 hint, 3 icon) as the first presentation giving it has it. */
    private Object first(int part, T object) {
        for (ObjectPresentation<T> presentation : presentations) {
            Object value = part == 0 ? presentation.getTitle(object) : part == 1 ? presentation.getInfo(object)
                    : part == 2 ? presentation.getHint(object) : presentation.getIcon(object);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    public void addTransferErrorListener(Consumer<Throwable> listener) {
        for (ObjectPresentation<T> presentation : presentations) {
            presentation.addTransferErrorListener(listener);
        }
    }
}
