// Stand-in for torn.omea.gui.selectors.TreeSelector, written from this project's calls.
package torn.omea.gui.selectors;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/** A selector over a tree of objects. */
public class TreeSelector extends AbstractSelector<Object> {

    private final JTree tree;
    private final Component pane;

    /** The model is the tree's; the popup handler is not used by this stand-in. */
    public TreeSelector(JTree tree, Component pane, TreeModel model, SelectorPopupHandler<Object> popupHandler) {
        this.tree = tree;
        this.pane = pane;
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeSelectionListener(e -> selectionChanged());
    }

    public Object getSelectedItem() {
        TreePath path = tree.getSelectionPath();
        return path == null ? null : path.getLastPathComponent();
    }

    public void setSelectedItem(Object item) {
        tree.setSelectionPath(find(new TreePath(tree.getModel().getRoot()), item));
    }

    private TreePath find(TreePath path, Object item) {
        TreeModel model = tree.getModel();
        Object node = path.getLastPathComponent();
        for (int i = 0; !node.equals(item) && i < model.getChildCount(node); i++) {
            TreePath found = find(path.pathByAddingChild(model.getChild(node, i)), item);
            if (found != null) {
                return found;
            }
        }
        return node.equals(item) ? path : null;
    }

    public Component getPane() {
        return pane;
    }
}
