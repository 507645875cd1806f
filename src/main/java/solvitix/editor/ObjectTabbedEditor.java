/*
 * Keeps a row of tabs, one per opened object id, in step with a parallel list of ids, and exposes
 * them as a selector. Selecting in the navigator adds or selects a tab through that selector, and
 * switching tabs notifies the selector's listeners. The tabs carry no components, so the root
 * editor below them is the only editing area. Titles are recomputed for every tab whenever the
 * edit context reports a change in modification state.
 */
package solvitix.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import solvitix.modules.object.ObjectEditContext;
import solvitix.types.palio.PalioEnvironment;
import solvitix.util.DescriptionResolver;

import torn.editor.RichTextEditor;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.selectors.AbstractSelector;
import torn.omea.gui.selectors.Selector;

/**
 * Tabs of the opened objects over the one root editor, which edits the object of the selected tab.
 * An object or page selected in the navigator is opened in a tab (or its tab selected); a modified
 * object's tab title starts with an asterisk.
 */
public class ObjectTabbedEditor extends JPanel {

    private final JTabbedPane tabs = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
    /**
     * Index i here is tab i. setSelectedItem and dropTab change both together, so title and
     * getSelectedItem can index one by the other.
     */
    private final List<OmeaObjectId> items = new ArrayList<OmeaObjectId>();
    private final DescriptionResolver describer;
    private final ObjectEditContext editContext;

    private final AbstractSelector<OmeaObjectId> contentSelector = new AbstractSelector<OmeaObjectId>() {
        {
            // The tabs field must be declared above this one, because this initializer runs during
            // field initialization and registers on it. Each tab switch notifies this selector's
            // listeners, including the automatic selection when the first tab is added.
            tabs.addChangeListener(e -> selectionChanged());
        }

        public OmeaObjectId getSelectedItem() {
            // An index of -1, meaning no tabs exist, maps to null.
            return tabs.getSelectedIndex() < 0 ? null : items.get(tabs.getSelectedIndex());
        }

        public void setSelectedItem(Object item) {
            // Items the edit context does not accept are ignored and the current tab stays. An id
            // that is already open only gets its tab selected, so no duplicate tab appears.
            if (ObjectEditContext.isEditable(item)) {
                if (!items.contains(item)) {
                    items.add((OmeaObjectId) item);
                    // The title is computed after the id is added, so index size-1 refers to the
                    // new id. The tab gets no component.
                    tabs.addTab(title(items.size() - 1), null);
                }
                tabs.setSelectedIndex(items.indexOf(item));
            }
        }

        public Component getPane() {
            return ObjectTabbedEditor.this;
        }
    };

    public ObjectTabbedEditor(PalioEnvironment palio, ObjectContentEditor editor, Selector<OmeaObjectId> navigator,
            RichTextEditor rootEditor, ObjectEditContext editContext) {
        super(new BorderLayout());
        this.describer = new DescriptionResolver(palio);
        this.editContext = editContext;
        add(tabs, BorderLayout.NORTH);
        add(rootEditor.getPane(), BorderLayout.CENTER);
        navigator.addObjectSelectionListener((previous, next) -> contentSelector.setSelectedItem(next));
        editContext.addModificationStateListener(e -> {
            for (int i = 0; i < items.size(); i++) {
                tabs.setTitleAt(i, title(i));
            }
        });
    }

    private String title(int index) {
        return (editContext.isItemModified(items.get(index)) ? "*" : "") + describer.describe("object", items.get(index), null);
    }

    public Selector<OmeaObjectId> getContentSelector() {
        return contentSelector;
    }

    public void dropTab(OmeaObjectId id) {
        int index = items.indexOf(id);
        if (index >= 0) {
            items.remove(index);
            tabs.removeTabAt(index);
        }
    }
}
