/*
 * Renames a local variable: start takes the variable under the caret from the modelled elements,
 * asks for a new name and builds one Change per element that variables returns for the old name.
 * All Changes go to change together in one list.
 */
package solvitix.editor.features.refactoring;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;

import solvitix.editor.features.UndoRedoFeature;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.model.palio.PalioModelElement;
import solvitix.model.palio.element.PalioModelNamedElement;
import solvitix.project.Session;

/**
 * Renames the local variable whose <code>@name</code> holds the caret, in all of the edited code.
 */
public class RenameRefactorFeature extends RefactorFeature {

    public RenameRefactorFeature(JEditorPane editor, Session session, SemanticAnalyzer semanticAnalyzer,
            UndoRedoFeature undoRedoFeature, RefactorManager manager) {
        super(editor, session, semanticAnalyzer, undoRedoFeature, manager);
    }

    public void start() {
        List<PalioModelElement> elements = elements();
        PalioModelNamedElement variable = variableAtCaret(elements);
        // No name is asked when no variable is at the caret; that null, like a null answer from
        // askName, ends start below.
        String name = variable != null
                ? manager.askName(editor, "refactor.localRename", variable.getName(), RefactorManager.IDENTIFIER) : null;
        if (name == null) {
            return;
        }
        List<Change> changes = new ArrayList<>();
        for (PalioModelNamedElement use : variables(elements, variable.getName())) {
            // Only the name range is replaced; for elements the parser builds, that range is the
            // identifier without its @, so the $ and @ stay in the text.
            changes.add(new Change(use.getNameStartOffset(), use.getNameEndOffset(), name));
        }
        change(changes);
    }
}
