// Stand-in for torn.editor.context.AbstractEditor, written from this project's calls.
package torn.editor.context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** An editor whose content change listeners hear of each change it fires. */
public abstract class AbstractEditor implements Editor {

    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();

    public void addContentChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    protected void fireContentChanged() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : listeners) {
            listener.stateChanged(event);
        }
    }
}
