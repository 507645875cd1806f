/*
 * Builds a Swing tree of the server's objects from five pools and exposes it as a selector. Each
 * node's label comes from the describer. The constructor loads the tree once and registers a
 * change listener on the object context that reloads it. A reload rebuilds every node, replaces
 * the model root, expands all rows and reselects the id that was selected before. Types are nested
 * under their parent type, and other objects under their type; any whose reference has no node go
 * to the root.
 */
package solvitix.navigator;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import solvitix.types.palio.PalioEnvironment;
import solvitix.util.DescriptionResolver;

import palio.application.util.Messages;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.selectors.AbstractSelector;
import torn.omea.gui.selectors.Selector;

/**
 * The tree of the server's folders (types) with their objects, pages, media and privileges, by name;
 * read again whenever the objects change.
 */
public class Navigator {

    /**
     * Types come first so that their nodes are already in the map when the later pools look up
     * their "type" reference.
     */
    private static final String[] POOLS = { "types", "objects", "pages", "media", "privileges" };

    private final PalioEnvironment palio;
    private final DescriptionResolver describer;

    /**
     * The model asks each node whether it allows children, so a type with no objects still shows
     * as a folder. The root's null user object is shown as "".
     */
    private final JTree tree = new JTree(new DefaultTreeModel(null, true)) {
        public String convertValueToText(Object node, boolean selected, boolean expanded, boolean leaf, int row,
                boolean focus) {
            Object id = ((DefaultMutableTreeNode) node).getUserObject();
            return id != null ? describer.describe("object", id, null) : "";
        }
    };

    private final AbstractSelector<OmeaObjectId> selector = new AbstractSelector<OmeaObjectId>() {
        private final Component pane = new JScrollPane(tree);

        {
            // Tree selection changes are passed on to the selector through selectionChanged.
            tree.addTreeSelectionListener(e -> selectionChanged());
        }

        public OmeaObjectId getSelectedItem() {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
            return node != null ? (OmeaObjectId) node.getUserObject() : null;
        }

        // Searches every node depth-first for the one whose id equals the item, then selects it
        // and scrolls to it. A null or absent item clears the selection.
        public void setSelectedItem(Object item) {
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
            for (TreeNode node : Collections.list(root.depthFirstEnumeration())) {
                if (item != null && item.equals(((DefaultMutableTreeNode) node).getUserObject())) {
                    tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) node).getPath()));
                    tree.scrollPathToVisible(tree.getSelectionPath());
                    return;
                }
            }
            tree.clearSelection();
        }

        public Component getPane() {
            return pane;
        }
    };

    public Navigator(PalioEnvironment palio, DescriptionResolver describer) {
        this.palio = palio;
        this.describer = describer;
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        palio.context().addChangeListener(e -> load());
        load();
    }

    public Selector<OmeaObjectId> getSelector() {
        return selector;
    }

    private void load() {
        Map<OmeaObjectId, DefaultMutableTreeNode> nodes = new HashMap<OmeaObjectId, DefaultMutableTreeNode>();
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(null, true);
        try {
            for (String pool : POOLS) {
                // Copied into a new list so it can be sorted in place by the same text the tree
                // shows.
                List<OmeaObjectId> ids = new ArrayList<OmeaObjectId>(palio.context().getObjects(pool));
                ids.sort(Comparator.comparing(id -> describer.describe("object", id, null)));
                // All nodes of a pool are created before any is linked, so a type can find a
                // parent type that sorts after it.
                for (OmeaObjectId id : ids) {
                    nodes.put(id, new DefaultMutableTreeNode(id, pool.equals("types")));
                }
                for (OmeaObjectId id : ids) {
                    // Types link by "parent" and everything else by "type". A null or unknown
                    // reference gives no node and falls back to the root.
                    DefaultMutableTreeNode parent = nodes.get(palio.context().get(id).getReference(
                            pool.equals("types") ? "parent" : "type"));
                    (parent != null ? parent : root).add(nodes.get(id));
                }
            }
        } catch (OmeaException e) {
            // After an error the partly built tree is still installed below.
            Messages.showErrorMessage(e);
        }
        // Read before the root is replaced, while the old nodes still hold the selection. The same
        // id is found again among the new nodes.
        OmeaObjectId selected = selector.getSelectedItem();
        ((DefaultTreeModel) tree.getModel()).setRoot(root);
        // The row count grows as rows expand, so the loop also reaches nested rows and every node
        // ends up expanded.
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
        selector.setSelectedItem(selected);
    }
}
