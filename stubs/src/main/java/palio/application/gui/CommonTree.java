// Stand-in for palio.application.gui.CommonTree, written from this project's calls.
package palio.application.gui;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

import torn.omea.gui.models.ObjectChangesModel;

/** The application's tree of objects; it follows its model, so the change models need no listening here. */
public class CommonTree extends JTree {

    public CommonTree(TreeModel model, ObjectChangesModel[] changes) {
        super(model);
    }
}
