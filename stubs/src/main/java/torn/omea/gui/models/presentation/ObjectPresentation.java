// Stand-in for torn.omea.gui.models.presentation.ObjectPresentation, written from this project's calls.
package torn.omea.gui.models.presentation;

/** How objects are shown: a title, a short info and a hint. */
public interface ObjectPresentation<T> {

    Object getTitle(T object);

    Object getInfo(T object);

    Object getHint(T object);
}
