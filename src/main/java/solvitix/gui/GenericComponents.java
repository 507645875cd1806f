/*
 * Builds the Designer's composite Swing panes out of selectors and editors. These are split panes
 * pairing two selectors or a selector with its editor, a titled table of a query set's objects,
 * and a wrapper that swaps a selector's pane for a larger one containing it. The cascade helpers
 * link a parent selector to a child set: the handler turns each parent selection into a type query
 * on the set, and the child is returned wrapped with the split pane holding both. Tree expansion
 * is deferred until the tree is actually showing.
 */
package solvitix.gui;

import java.awt.Component;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import solvitix.types.palio.PalioEnvironment;

import palio.application.gui.CommonTable;
import palio.application.gui.OmeaTypeColumnModel;
import palio.application.gui.Swing;
import palio.application.util.CommonsLanguage;

import torn.gui.GenericAction;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.Comparators;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.models.sets.QuerySetModel;
import torn.omea.gui.models.trees.ObjectTreeModel;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.TableSelector;
import torn.omea.gui.swing.SwingModels;
import torn.omea.utils.OmeaLogger;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.Function;

/**
 * The standard composites: a selector beside its editor, a folder selector over a table of the folder's objects.
 */
public class GenericComponents {

    public static final Preferences facilitiesPreferences = Preferences.getGlobalInstance().node("/gui/facilities");

    public static Component createSelectorEditorPane(Selector<?> selector, Editor editor, float split) {
        // The selector goes left and the editor right. split is the resize weight, so 0.3 gives
        // the selector 30% of any extra width.
        return split(JSplitPane.HORIZONTAL_SPLIT, selector.getPane(), editor.getPane(), split);
    }

    /** Expands the whole tree when it is first shown, and again whenever the model's tree changes. */
    public static void expandAllAfterFirstExposition(final JTree tree, final ObjectTreeModel model) {
        final Runnable expand = () -> {
            // getRowCount is read again on each pass. Expanding a row inserts its children just
            // after it, so the loop reaches and expands them too, down to every depth.
            for (int row = 0; row < tree.getRowCount(); row++) {
                tree.expandRow(row);
            }
        };
        tree.addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e) {
                if (tree.isShowing()) {
                    // Removing the listener first makes this run on the first showing only. Later
                    // hierarchy changes neither expand again nor register another structure
                    // listener.
                    tree.removeHierarchyListener(this);
                    expand.run();
                    // This is deferred to the event queue so rows are expanded after the tree has
                    // processed the structure change.
                    model.addStructureListener(() -> SwingUtilities.invokeLater(expand));
                }
            }
        });
    }

    public static Selector<OmeaObjectId> createVerticallySplitCascadeSelector(Selector<Object> parent,
            Selector<OmeaObjectId> child, SelectedObjectListener<Object> handler) {
        // The handler receives each parent selection and is expected to update the child's
        // contents, as genericCascadeHandler does.
        parent.addObjectSelectionListener(handler);
        // The parent goes on top and the child below, and they share any extra height equally.
        return withPane(child, split(JSplitPane.VERTICAL_SPLIT, parent.getPane(), child.getPane(), 0.5));
    }

    private static JSplitPane split(int orientation, Component first, Component second, double weight) {
        JSplitPane pane = new JSplitPane(orientation, first, second);
        pane.setResizeWeight(weight);
        return pane;
    }

    /** A table of the set's objects by name and code, under the title and, unless read only, a create button. */
    public static Selector<OmeaObjectId> createPalioTableSelectionPane(String title, PalioEnvironment environment,
            QuerySetModel set, Selector<?> parent, Object popup, Function create, boolean readOnly, Object columns) {
        // Objects are listed by their global presentation title in ascending order.
        SetBasedListModel<OmeaObjectId> list = new SetBasedListModel<OmeaObjectId>(set,
                environment.cachedGlobalPresentationForList().extractTitle(), Comparators.default_ascending);
        OmeaTypeColumnModel content = new OmeaTypeColumnModel(environment);
        content.addAttribute(CommonsLanguage.getText("generics.name"), "name", String.class);
        content.addAttribute(CommonsLanguage.getText("generics.code"), "code", String.class);
        CommonTable table = new CommonTable(SwingModels.createTable(list, content));
        // The title is centred with the create tool bar beside it; the bar's one action runs the
        // given function. A read-only pane passes null in that place and gets no bar.
        Component pane = Swing.borderVertical(2, Swing.borderHorizontal(2, null, new JLabel(title, SwingConstants.CENTER),
                readOnly ? null : Swing.toolBar(false, new Object[] { new GenericAction(CommonsLanguage.getText("actions.create"),
                        create) })), new JScrollPane(table), null);
        OmeaLogger.showTransferErrors(pane, list);
        // The selector ties the table's selection to the list's objects, which are drawn from the
        // set.
        return new TableSelector<OmeaObjectId>(table, pane, list, set);
    }

    /** Shows in the set the objects in the folder (their type) selected in the parent. */
    public static SelectedObjectListener<Object> genericCascadeHandler(PalioEnvironment environment,
            final QuerySetModel set, Disposables disposables) {
        // A null parent selection clears the query instead of filtering on a null type. For
        // example, selecting folder F shows the objects whose type equals F.
        return (previous, next) -> set.setQuery(next == null ? null : Queries.equal(set.getPool(), "type", next));
    }

    /** The selector shown in another pane, which holds the selector's own. */
    public static <T> Selector<T> withPane(final Selector<T> selector, final Component pane) {
        return new Selector<T>() {
            // Everything except getPane goes to the wrapped selector, so selection and listeners
            // work as before while callers place the larger pane.
            public T getSelectedItem() {
                return selector.getSelectedItem();
            }

            public void setSelectedItem(Object item) {
                selector.setSelectedItem(item);
            }

            public void addObjectSelectionListener(SelectedObjectListener<T> listener) {
                selector.addObjectSelectionListener(listener);
            }

            public Component getPane() {
                return pane;
            }
        };
    }
}
