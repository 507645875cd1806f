/*
 * Feeds every undoable edit of the editor's current document to an UndoManager, or to the open
 * CompoundEdit while a group is in progress. When the editor's "document" property changes, the
 * listener moves to the new document and the history is discarded. After each change, update
 * enables the undo and redo actions according to canUndo and canRedo. Every beginEdit must be
 * followed by endEdit, so that grouped edits reach the manager as one edit.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

import solvitix.gui.actions.PreferencedGenericAction;

import torn.prefs.Preferences;
import torn.util.Disposable;
import torn.util.Disposables;

/**
 * Undo and redo of the edits of an editor's document; the history starts again when the editor
 * shows another document. Edits between {@link #beginEdit()} and {@link #endEdit()} are undone as one.
 */
public class UndoRedoFeature implements UndoableEditListener, PropertyChangeListener, Disposable {

    public final Action undoAction;
    public final Action redoAction;

    private final JEditorPane editor;
    private final UndoManager undoManager = new UndoManager();
    /**
     * Non-null only between beginEdit and endEdit; during that time edits are collected here and
     * the actions are not updated.
     */
    private CompoundEdit group;

    public UndoRedoFeature(JEditorPane editor, Preferences preferences, Disposables disposables) {
        this.editor = editor;
        // Undo history keeps at most the "undo-limit" preference of edits, 100 by default.
        undoManager.setLimit(preferences.getInt("undo-limit", 100));
        undoAction = new PreferencedGenericAction("editor.undo", editor) {
            public void actionPerformed(ActionEvent e) {
                // Only runs while enabled, and update enables it only when canUndo is true.
                undoManager.undo();
                update();
            }
        };
        redoAction = new PreferencedGenericAction("editor.redo", editor) {
            public void actionPerformed(ActionEvent e) {
                undoManager.redo();
                update();
            }
        };
        editor.getDocument().addUndoableEditListener(this);
        editor.addPropertyChangeListener("document", this);
        disposables.add(this);
        update();
    }

    public void undoableEditHappened(UndoableEditEvent e) {
        if (group != null) {
            group.addEdit(e.getEdit());
        } else {
            undoManager.addEdit(e.getEdit());
            update();
        }
    }

    public void propertyChange(PropertyChangeEvent e) {
        // Stops listening to the replaced document, if there was one.
        if (e.getOldValue() != null) {
            ((Document) e.getOldValue()).removeUndoableEditListener(this);
        }
        editor.getDocument().addUndoableEditListener(this);
        // Edits recorded against the old document cannot apply to the new one, so they are
        // dropped.
        undoManager.discardAllEdits();
        update();
    }

    public void beginEdit() {
        group = new CompoundEdit();
    }

    public void endEdit() {
        // Ending the compound edit closes it to further edits, so it is undone and redone as a
        // single step.
        group.end();
        undoManager.addEdit(group);
        group = null;
        update();
    }

    public void dispose() {
        // Detaches from the document shown at this moment and from the editor's property changes.
        editor.getDocument().removeUndoableEditListener(this);
        editor.removePropertyChangeListener("document", this);
    }

    private void update() {
        undoAction.setEnabled(undoManager.canUndo());
        redoAction.setEnabled(undoManager.canRedo());
    }
}
