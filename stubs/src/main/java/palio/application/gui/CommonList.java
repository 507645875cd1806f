// Stand-in for palio.application.gui.CommonList, written from this project's calls.
package palio.application.gui;

import javax.swing.JList;
import javax.swing.ListModel;

import torn.omea.gui.models.presentation.ObjectPresentation;
import torn.omea.gui.swing.SwingModels;

/** The application's list of objects, shown by their presentation. */
public class CommonList<T> extends JList<T> {

    public CommonList(ListModel<T> model, ObjectPresentation<T> presentation) {
        super(model);
        setCellRenderer(SwingModels.createListRenderer(presentation));
    }
}
