// Stand-in for torn.omea.gui.swing.ObjectTransferBorder, written from this project's calls.
package torn.omea.gui.swing;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

import torn.omea.gui.models.ObjectTransferModel;

/**
 * A frame around a view that shows the state of its models' transfers. Here the transfers end before the
 * view is shown again, so there is never a waiting state to show.
 */
public class ObjectTransferBorder extends JPanel {

    public ObjectTransferBorder(Component view, ObjectTransferModel model) {
        super(new BorderLayout());
        add(view);
    }
}
