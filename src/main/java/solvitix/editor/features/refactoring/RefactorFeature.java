package solvitix.editor.features.refactoring;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import solvitix.editor.features.UndoRedoFeature;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.model.palio.PalioInternalModel;
import solvitix.model.palio.PalioModelElement;
import solvitix.model.palio.element.PalioModelNamedElement;
import solvitix.model.palio.element.PalioModelVariable;
import solvitix.model.palio.element.PalioModelVariableAssignment;
import solvitix.project.Session;

import torn.omea.framework.core.OmeaObjectId;

/**
 * A refactoring of the code of the object edited in an editor (its client property "content");
 * it changes the text as one undoable edit.
 */
public abstract class RefactorFeature {

    /** Text from start to end replaced. */
    protected record Change(int start, int end, String text) {
    }

    protected final JEditorPane editor;
    protected final Session session;
    protected final RefactorManager manager;
    private final SemanticAnalyzer semanticAnalyzer;
    private final UndoRedoFeature undoRedoFeature;

    protected RefactorFeature(JEditorPane editor, Session session, SemanticAnalyzer semanticAnalyzer,
            UndoRedoFeature undoRedoFeature, RefactorManager manager) {
        this.editor = editor;
        this.session = session;
        this.semanticAnalyzer = semanticAnalyzer;
        this.undoRedoFeature = undoRedoFeature;
        this.manager = manager;
    }

    public abstract void start();

    protected OmeaObjectId edited() {
        return (OmeaObjectId) editor.getClientProperty("content");
    }

    /** The elements of the edited code in text order; none when no object is edited. */
    protected List<PalioModelElement> elements() {
        List<PalioModelElement> elements = new ArrayList<>();
        PalioInternalModel model = semanticAnalyzer.getPalioModelGenerationEngine().getInternalModel(edited());
        if (model != null) {
            SemanticAnalyzer.collect(model, elements);
        }
        return elements;
    }

    /** The reads and assignments of the variable, or of all variables when the name is null. */
    protected static List<PalioModelNamedElement> variables(List<PalioModelElement> elements, String name) {
        List<PalioModelNamedElement> variables = new ArrayList<>();
        for (PalioModelElement element : elements) {
            if ((element instanceof PalioModelVariable || element instanceof PalioModelVariableAssignment)
                    && (name == null || name.equals(element.getName()))) {
                variables.add((PalioModelNamedElement) element);
            }
        }
        return variables;
    }

    /** The read or assignment whose <code>@name</code> holds the caret; null, with a message, when none. */
    protected PalioModelNamedElement variableAtCaret(List<PalioModelElement> elements) {
        int caret = editor.getCaretPosition();
        for (PalioModelNamedElement variable : variables(elements, null)) {
            if (variable.getNameStartOffset() - 1 <= caret && caret <= variable.getNameEndOffset()) {
                return variable;
            }
        }
        manager.refuse("refactor.no-variable");
        return null;
    }

    protected String text(int start, int end) {
        try {
            return editor.getDocument().getText(start, end - start);
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes the changes (not overlapping) as one undoable edit. */
    protected void change(List<Change> changes) {
        Document document = editor.getDocument();
        undoRedoFeature.beginEdit();
        try {
            for (Change change : changes.stream().sorted(Comparator.comparingInt(Change::start).reversed()).toList()) {
                document.remove(change.start(), change.end() - change.start());
                document.insertString(change.start(), change.text(), null);
            }
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        } finally {
            undoRedoFeature.endEdit();
        }
    }
}
