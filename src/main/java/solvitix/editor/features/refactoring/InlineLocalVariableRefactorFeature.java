/*
 * Finds the variable at the caret and every read and assignment of its name. It refuses unless
 * there is exactly one assignment. Then it replaces each read with the text of the assigned value
 * and the assignment with nothing, as one undoable edit.
 */
package solvitix.editor.features.refactoring;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;

import solvitix.editor.features.UndoRedoFeature;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.model.palio.PalioModelElement;
import solvitix.model.palio.element.PalioModelNamedElement;
import solvitix.model.palio.element.PalioModelVariableAssignment;
import solvitix.project.Session;

/**
 * Replaces the reads of the local variable at the caret by the value it is assigned, and removes
 * the assignment; only a variable assigned exactly once is inlined.
 */
public class InlineLocalVariableRefactorFeature extends RefactorFeature {

    public InlineLocalVariableRefactorFeature(JEditorPane editor, Session session, SemanticAnalyzer semanticAnalyzer,
            UndoRedoFeature undoRedoFeature, RefactorManager manager) {
        super(editor, session, semanticAnalyzer, undoRedoFeature, manager);
    }

    public void start() {
        List<PalioModelElement> elements = elements();
        PalioModelNamedElement variable = variableAtCaret(elements);
        if (variable == null) {
            // variableAtCaret has already shown the refusal message.
            return;
        }
        // Reads and assignments of the name in text order; the single assignment is among them.
        List<PalioModelNamedElement> uses = variables(elements, variable.getName());
        List<PalioModelNamedElement> assignments = new ArrayList<>(uses);
        assignments.removeIf(use -> !(use instanceof PalioModelVariableAssignment));
        // No assignment and several assignments are refused with different messages.
        if (assignments.size() != 1) {
            manager.refuse(assignments.isEmpty() ? "refactor.inlineLocal.unassigned" : "refactor.inlineLocal.reassigned",
                    variable.getName());
            return;
        }
        PalioModelElement value = ((PalioModelVariableAssignment) assignments.get(0)).getValue();
        // The value text is read before any change, while the offsets still hold.
        String text = text(value.getElementStart(), value.getElementEnd());
        List<Change> changes = new ArrayList<>();
        for (PalioModelNamedElement use : uses) {
            // The assignment's span becomes empty and every read takes the value text; change
            // applies them from the end backwards, so earlier offsets stay valid.
            changes.add(new Change(use.getElementStart(), use.getElementEnd(), use == assignments.get(0) ? "" : text));
        }
        change(changes);
    }
}
