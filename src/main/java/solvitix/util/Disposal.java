/*
 * Each method pairs a listener with a Disposable whose dispose removes it from the same target, so
 * the caller keeps one handle to undo the registration.
 */
package solvitix.util;

import javax.swing.JComponent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;

import solvitix.modules.object.ObjectEditContext;

import palio.application.session.WorkspaceListener;
import palio.application.session.WorkspaceManager;

import torn.util.Disposable;

/**
 * Listeners registered until a disposable is disposed.
 */
public class Disposal {

    public static Disposable addModificationStateListenerAndCreateDisposal(final ObjectEditContext editContext,
            final ChangeListener listener) {
        editContext.addModificationStateListener(listener);
        // Dispose removes the very listener instance that was added, so removal matches that
        // object.
        return () -> editContext.removeModificationStateListener(listener);
    }

    /** The listener is added by the caller; disposing removes it. */
    public static Disposable addWorkspaceListenerAndCreateDisposal(final WorkspaceListener listener) {
        // Only the removal is bound here; the caller must have added the listener to
        // WorkspaceManager itself.
        return () -> WorkspaceManager.removeWorkspaceListener(listener);
    }

    public static Disposable addAncestorListenerAndCreateDisposal(final JComponent component,
            final AncestorListener listener) {
        component.addAncestorListener(listener);
        return () -> component.removeAncestorListener(listener);
    }
}
