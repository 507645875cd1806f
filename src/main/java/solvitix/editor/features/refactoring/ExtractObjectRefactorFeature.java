/*
 * Requires an edited object and a non-empty selection, then asks for a dotted code. It refuses a
 * code that already names an object. Otherwise it creates and commits a new object holding the
 * selected text, copying type references from the edited one. Only after the commit succeeds is
 * the selection replaced by a call to the new object.
 */
package solvitix.editor.features.refactoring;

import java.util.List;

import javax.swing.JEditorPane;

import solvitix.editor.features.BrowseSymbolAtCursor;
import solvitix.editor.features.UndoRedoFeature;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.project.Session;
import solvitix.types.palio.PalioEnvironment;

import palio.application.util.Messages;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;

/**
 * Moves the selected code into a new object, in the edited object's folder and of its object type,
 * named by the code asked for, and calls that object in its place.
 */
public class ExtractObjectRefactorFeature extends RefactorFeature {

    public ExtractObjectRefactorFeature(JEditorPane editor, Session session, SemanticAnalyzer semanticAnalyzer,
            UndoRedoFeature undoRedoFeature, RefactorManager manager) {
        super(editor, session, semanticAnalyzer, undoRedoFeature, manager);
    }

    public void start() {
        int start = editor.getSelectionStart();
        int end = editor.getSelectionEnd();
        OmeaObjectId id = edited();
        // Both an edited object and a non-empty selection are required.
        if (id == null || start == end) {
            manager.refuse("refactor.extractObject.no-selection");
            return;
        }
        // The code must be dot-separated identifiers such as "lib.util"; a cancel or an invalid
        // code ends here.
        String code = manager.askName(editor, "refactor.extractObject", "", RefactorManager.CODE);
        if (code == null) {
            return;
        }
        PalioEnvironment palio = session.palio();
        try {
            // An existing object with the code stops the refactoring before anything is created.
            if (BrowseSymbolAtCursor.findObject(palio, code) != null) {
                manager.refuse("refactor.extractObject.exists", code);
                return;
            }
            OmeaObject edited = palio.context().get(id);
            // The object is created as transitory in the "objects" pool, then made permanent and
            // committed with the shared local context.
            OmeaObject object = palio.sharedLocalContext().newTransitoryObject(Queries.all(palio.pool("objects")));
            object.setAttribute("name", code);
            object.setAttribute("code", code);
            object.setAttribute("body", text(start, end));
            object.setReference("type", edited.getReference("type"));
            object.setReference("object-type", edited.getReference("object-type"));
            object.makePermanent();
            palio.sharedLocalContext().commitChanges();
        } catch (OmeaException e) {
            // Any failure discards the context's pending changes and leaves the text untouched.
            palio.sharedLocalContext().cancelChanges();
            Messages.showErrorMessage(e);
            return;
        }
        // "$*code" is the call form, which the highlighter's palio pattern recognises.
        change(List.of(new Change(start, end, "$*" + code)));
    }
}
