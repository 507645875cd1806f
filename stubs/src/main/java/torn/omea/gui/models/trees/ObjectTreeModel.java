// Stand-in for torn.omea.gui.models.trees.ObjectTreeModel, written from this project's calls.
package torn.omea.gui.models.trees;

import java.util.function.Consumer;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeModel;

import torn.omea.gui.models.ObjectTransferModel;

/**
 * A tree of objects under a root that stands for none; its listeners hear when the whole tree changes. The
 * trees show objects that the context has read, so they read nothing of their own.
 */
public abstract class ObjectTreeModel extends DefaultTreeModel implements ObjectTransferModel {

    protected ObjectTreeModel() {
        super(null);
    }

    public boolean isLeaf(Object node) {
        return getChildCount(node) == 0;
    }

    protected void fireStructureChanged() {
        fireTreeStructureChanged(this, new Object[] { getRoot() }, null, null);
    }

    /** Runs the task whenever the whole tree changes. */
    public void addStructureListener(final Runnable task) {
        addTreeModelListener(new TreeModelListener() {
            public void treeStructureChanged(TreeModelEvent e) {
                task.run();
            }

            public void treeNodesChanged(TreeModelEvent e) {
            }

            public void treeNodesInserted(TreeModelEvent e) {
            }

            public void treeNodesRemoved(TreeModelEvent e) {
            }
        });
    }

    public void addTransferErrorListener(Consumer<Throwable> listener) {
    }
}
