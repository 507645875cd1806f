// Stand-in for torn.omea.gui.models.presentation.MatrixPresentation, written from this project's calls.
package torn.omea.gui.models.presentation;

import javax.swing.Icon;

import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.ObjectFunctionModel;

/** Shows each object through the functions set for its title, info, hint and icon. */
public class MatrixPresentation<T> extends AbstractPresentation<T> {

    private ObjectFunctionModel<T, ?> title;
    private ObjectFunctionModel<T, ?> info;
    private ObjectFunctionModel<T, ?> hint;
    private ObjectFunctionModel<T, ? extends Icon> icon;

    public MatrixPresentation(ObjectSpace space) {
        super(space);
    }

    public void setTitle(ObjectFunctionModel<T, ?> title) {
        this.title = title;
    }

    public void setInfo(ObjectFunctionModel<T, ?> info) {
        this.info = info;
    }

    public void setHint(ObjectFunctionModel<T, ?> hint) {
        this.hint = hint;
    }

    public void setIcon(ObjectFunctionModel<T, ? extends Icon> icon) {
        this.icon = icon;
    }

    public Object getTitle(T object) {
        return value(title, object);
    }

    public Object getInfo(T object) {
        return value(info, object);
    }

    public Object getHint(T object) {
        return value(hint, object);
    }

    public Icon getIcon(T object) {
        return (Icon) value(icon, object);
    }
}
