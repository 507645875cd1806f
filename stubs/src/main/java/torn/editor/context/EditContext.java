// Stand-in for torn.editor.context.EditContext, written from this project's calls.
package torn.editor.context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The items edited in registered editors: an item's content is loaded once, and the item is modified
 * while an editor's content differs from what was loaded or last saved.
 */
public abstract class EditContext {

    private final List<Editor> editors = new ArrayList<Editor>();
    private final Map<Object, Object> saved = new HashMap<Object, Object>();
    private final Map<Object, Object> current = new HashMap<Object, Object>();
    private final Set<Object> modified = new HashSet<Object>();
    private final List<EditContextAdapter> listeners = new CopyOnWriteArrayList<EditContextAdapter>();
    private final List<ChangeListener> modificationListeners = new CopyOnWriteArrayList<ChangeListener>();

    private final ChangeListener tracker = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
            Editor editor = (Editor) e.getSource();
            Object item = editor.getEditedItem();
            if (editors.contains(editor) && item != null) {
                current.put(item, editor.getContent());
                setModified(item, !Objects.equals(current.get(item), saved.get(item)));
            }
        }
    };

    protected abstract Object loadContent(Object item) throws StorageException;

    protected abstract void storeContent(Object item, Object content) throws StorageException;

    public void register(Editor editor) {
        editors.add(editor);
        editor.addContentChangeListener(tracker);
    }

    public void unregister(Editor editor) {
        editors.remove(editor);
    }

    public void setEditedItem(Editor editor, Object item) throws StorageException {
        if (!saved.containsKey(item)) {
            saved.put(item, loadContent(item));
        }
        editor.setContent(item, saved.get(item));
    }

    public void clearEditedItem(Editor editor) {
        editor.clearContent();
    }

    /** Stores the item's content as its editors last had it. */
    public void saveChanges(Object item) throws StorageException {
        if (modified.contains(item)) {
            storeContent(item, current.get(item));
            saved.put(item, current.get(item));
            setModified(item, false);
        }
    }

    public boolean isItemModified(Object item) {
        return modified.contains(item);
    }

    /** The items whose content was loaded. */
    protected Set<Object> getItems() {
        return new HashSet<Object>(saved.keySet());
    }

    /** Forgets the item and tells the listeners it is gone. */
    protected void fireItemDeleted(Object item) {
        saved.remove(item);
        current.remove(item);
        setModified(item, false);
        for (EditContextAdapter listener : listeners) {
            listener.itemDeleted(new EditContextEvent(item));
        }
    }

    public void addEditContextListener(EditContextAdapter listener) {
        listeners.add(listener);
    }

    public void addModificationStateListener(ChangeListener listener) {
        modificationListeners.add(listener);
    }

    public void removeModificationStateListener(ChangeListener listener) {
        modificationListeners.remove(listener);
    }

    private void setModified(Object item, boolean state) {
        if (state ? modified.add(item) : modified.remove(item)) {
            for (ChangeListener listener : modificationListeners) {
                listener.stateChanged(new ChangeEvent(this));
            }
        }
    }
}
