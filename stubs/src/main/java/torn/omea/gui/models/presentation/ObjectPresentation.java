// Stand-in for torn.omea.gui.models.presentation.ObjectPresentation, written from this project's calls.
package torn.omea.gui.models.presentation;

import javax.swing.Icon;

import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectTransferModel;

/** How objects are shown: a title, a short info, a hint and an icon. */
public interface ObjectPresentation<T> extends ObjectTransferModel, ObjectChangesModel {

    Object getTitle(T object);

    Object getInfo(T object);

    Object getHint(T object);

    Icon getIcon(T object);

    default ObjectFunctionModel<T, Object> extractTitle() {
        return this::getTitle;
    }
}
