/*
 * Turns the mouse point into a text offset and gathers every element of the editor object's
 * semantic model into a flat list. It then uses the first method or variable element whose span,
 * from its start to the end of its name, holds the offset. A method gets a text built from the
 * session's module registry. A variable gets the text of its latest earlier assignment in the same
 * list. Any other case gives null, meaning no tool tip.
 */
package solvitix.editor.features;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.model.palio.PalioInternalModel;
import solvitix.model.palio.PalioModelElement;
import solvitix.model.palio.element.PalioModelMethod;
import solvitix.model.palio.element.PalioModelVariable;
import solvitix.model.palio.element.PalioModelVariableAssignment;
import solvitix.project.Session;
import solvitix.util.Language;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;

/**
 * Tool tips over Palio code: over <code>$module.function(...)</code> the module function, as the session's
 * module registry knows it; over <code>$@name</code> the variable's assignment.
 */
public class PalioToolTipResolver implements ToolTipResolver {

    private final JTextComponent editor;
    private final Session session;
    private final SemanticAnalyzer semanticAnalyzer;

    public PalioToolTipResolver(JTextComponent editor, Session session, SemanticAnalyzer semanticAnalyzer) {
        this.editor = editor;
        this.session = session;
        this.semanticAnalyzer = semanticAnalyzer;
    }

    public String getToolTipText(MouseEvent e) {
        int offset = editor.viewToModel2D(e.getPoint());
        PalioInternalModel model = semanticAnalyzer.getPalioModelGenerationEngine().getInternalModel(
                (OmeaObjectId) editor.getClientProperty("content"));
        List<PalioModelElement> elements = new ArrayList<PalioModelElement>();
        if (model != null) {
            SemanticAnalyzer.collect(model, elements);
        }
        for (PalioModelElement element : elements) {
            // The end is exclusive and uses the end of the name rather than of the element, so
            // hovering over text after the name finds nothing. Elements of other kinds that cover
            // the offset are passed over.
            if (element.getElementStart() <= offset && offset < element.getNameEndOffset()) {
                if (element instanceof PalioModelMethod) {
                    return function(element.getName());
                } else if (element instanceof PalioModelVariable) {
                    return assignment(elements, element);
                }
            }
        }
        return null;
    }

    private String function(String name) {
        // The name is split at its first dot: "db.query" gives module "db" and function "query".
        // With no dot, indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
        int dot = name.indexOf('.');
        String module = name.substring(0, dot);
        String function = name.substring(dot + 1);
        try {
            List<String> functions = session.getModuleRegistry().getFunctions(module);
            // There are three outcomes: the registry has no list for the module, the list lacks
            // the function, or it holds it. Module and function are passed to each text as
            // arguments.
            return Language.getText(functions == null ? "editor.tool-tip.no-module"
                    : functions.contains(function) ? "editor.tool-tip.function" : "editor.tool-tip.no-function",
                    module, function);
        } catch (OmeaException e) {
            // A registry failure shows its message as the tool tip.
            return e.getMessage();
        }
    }

    /** The text of the variable's last assignment before the read. */
    private String assignment(List<PalioModelElement> elements, PalioModelElement read) {
        PalioModelElement found = null;
        for (PalioModelElement element : elements) {
            // An element matches by name and by a strictly earlier start. The loop keeps
            // overwriting found, so the last match in list order wins.
            if (element instanceof PalioModelVariableAssignment && element.getName().equals(read.getName())
                    && element.getElementStart() < read.getElementStart()) {
                found = element;
            }
        }
        try {
            // The assignment's whole text, from its start to its end, is returned, not just the
            // assigned value.
            return found == null ? Language.getText("editor.tool-tip.unassigned", read.getName())
                    : editor.getText(found.getElementStart(), found.getElementEnd() - found.getElementStart());
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }
}
