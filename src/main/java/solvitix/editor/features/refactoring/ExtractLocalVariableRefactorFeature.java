/*
 * Requires the selection to cover exactly an element whose parent is a parameter. It then climbs
 * from that element to the top-level statement containing it and asks for an identifier. Both text
 * changes are applied as one undoable edit through change.
 */
package solvitix.editor.features.refactoring;

import java.util.List;

import javax.swing.JEditorPane;

import solvitix.editor.features.UndoRedoFeature;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.model.AbstractModelElement;
import solvitix.model.palio.PalioInternalModel;
import solvitix.model.palio.PalioModelElement;
import solvitix.model.palio.element.PalioModelParameter;
import solvitix.project.Session;

/**
 * Assigns the selected argument to a new local variable, just before the statement holding it,
 * and reads the variable in its place.
 */
public class ExtractLocalVariableRefactorFeature extends RefactorFeature {

    public ExtractLocalVariableRefactorFeature(JEditorPane editor, Session session, SemanticAnalyzer semanticAnalyzer,
            UndoRedoFeature undoRedoFeature, RefactorManager manager) {
        super(editor, session, semanticAnalyzer, undoRedoFeature, manager);
    }

    public void start() {
        int start = editor.getSelectionStart();
        int end = editor.getSelectionEnd();
        AbstractModelElement argument = null;
        // The loop does not stop at a match, so the last matching element in text order is kept.
        for (PalioModelElement element : elements()) {
            // A selection that covers only part of an argument, or more than one, matches nothing
            // and is refused.
            if (element.getParent() instanceof PalioModelParameter
                    && element.getElementStart() == start && element.getElementEnd() == end) {
                argument = element;
            }
        }
        if (argument == null) {
            manager.refuse("refactor.extractLocal.no-argument");
            return;
        }
        AbstractModelElement statement = argument;
        // The statement is the ancestor whose parent is the model root, so the assignment goes
        // before the whole statement and not inside it.
        while (!(statement.getParent() instanceof PalioInternalModel)) {
            statement = statement.getParent();
        }
        String name = manager.askName(editor, "refactor.extractLocal", "", RefactorManager.IDENTIFIER);
        if (name != null) {
            // With name "x" and the selection "1+2", "$=(@x, 1+2)" is inserted at the statement
            // start and the selection becomes "$@x". change applies the edits from the highest
            // start down, so the insertion does not shift the selection's offsets.
            change(List.of(new Change(statement.getElementStart(), statement.getElementStart(),
                    "$=(@" + name + ", " + text(start, end) + ")"), new Change(start, end, "$@" + name)));
        }
    }
}
