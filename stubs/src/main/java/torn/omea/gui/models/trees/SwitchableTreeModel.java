// Stand-in for torn.omea.gui.models.trees.SwitchableTreeModel, written from this project's calls.
package torn.omea.gui.models.trees;

import java.util.HashSet;
import java.util.Set;

/** Shows another tree, which can be switched; the listeners hear of each switch and of the shown tree's changes. */
public class SwitchableTreeModel extends ObjectTreeModel {

    private final Set<ObjectTreeModel> known = new HashSet<ObjectTreeModel>();
    private ObjectTreeModel wrapped;

    public void setWrapped(final ObjectTreeModel model) {
        if (known.add(model)) {
            model.addStructureListener(() -> {
                if (wrapped == model) {
                    fireStructureChanged();
                }
            });
        }
        wrapped = model;
        fireStructureChanged();
    }

    public Object getRoot() {
        return wrapped.getRoot();
    }

    public Object getChild(Object node, int index) {
        return wrapped.getChild(node, index);
    }

    public int getChildCount(Object node) {
        return wrapped.getChildCount(node);
    }

    public int getIndexOfChild(Object node, Object child) {
        return wrapped.getIndexOfChild(node, child);
    }
}
