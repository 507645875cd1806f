// Stand-in for torn.omea.framework.transaction.TransactionContext, written from this project's calls.
package torn.omea.framework.transaction;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.ObjectContext;
import torn.omea.framework.errors.OmeaException;

/**
 * An editable context of its own over a read context, whose failures go to its listeners instead of being
 * thrown. {@link #safepoint()} sends what is done so far (so new objects get their keys), {@link #commit()}
 * sends the rest, {@link #rollback()} drops what was not sent.
 */
public class TransactionContext extends EditableContext {

    private final List<EditableContextListener> listeners = new CopyOnWriteArrayList<EditableContextListener>();

    public TransactionContext(ObjectContext context) {
        super(context);
    }

    public void addEditableContextListener(EditableContextListener listener) {
        listeners.add(listener);
    }

    public void safepoint() {
        commit();
    }

    public void commit() {
        try {
            commitChanges();
        } catch (OmeaException e) {
            for (EditableContextListener listener : listeners) {
                listener.errorOccurred(e);
            }
        }
    }

    public void rollback() {
        cancelChanges();
    }

    public void dispose() {
        rollback();
        listeners.clear();
    }
}
