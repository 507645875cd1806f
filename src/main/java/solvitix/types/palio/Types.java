/*
 * The folder pool, named "types", with a presentation titled by each folder's name and a tree that
 * hangs each folder under its parent reference, sorted by title; both are made on first use and
 * then reused.
 */
package solvitix.types.palio;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.Comparators;
import torn.omea.gui.models.presentation.MatrixPresentation;
import torn.omea.gui.models.presentation.ObjectPresentation;
import torn.omea.gui.models.trees.ObjectTreeModel;
import torn.omea.gui.models.trees.SetBasedTreeModel;

/**
 * The folders of the objects: each may have a parent folder.
 */
public class Types extends PalioType {

    private MatrixPresentation<OmeaObjectId> presentation;
    private ObjectTreeModel tree;

    public Types(PalioEnvironment environment) {
        super(environment, "types");
    }

    public synchronized ObjectPresentation<OmeaObjectId> cachedPresentationForTree() {
        if (presentation == null) {
            presentation = new MatrixPresentation<OmeaObjectId>(space());
            presentation.setTitle(attribute("name"));
        }
        return presentation;
    }

    public synchronized ObjectTreeModel treeModel() {
        if (tree == null) {
            // Both methods lock this object, so the nested call to cachedPresentationForTree
            // reenters the lock, and the tree and the presentation are each built once.
            tree = new SetBasedTreeModel(all(), reference("parent"), cachedPresentationForTree().extractTitle(),
                    Comparators.comparable);
        }
        return tree;
    }
}
