/*
 * Keeps one document per object id and one highlighting level per id, both in concurrent maps.
 * Each model request parses the whole current text of the registered document again; nothing is
 * cached. getUnassignedReads flattens that model with collect and drops every read whose name is
 * assigned anywhere in the code. setHighlightingLevel installs listeners once per text component,
 * and mark then redraws the highlights on every caret move, document swap or level change.
 */
package solvitix.editor.features.semantic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import java.awt.Color;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

import solvitix.editor.DocumentSharingContext.Level;

import solvitix.model.palio.PalioInternalModel;
import solvitix.model.palio.PalioModelElement;
import solvitix.model.palio.PalioParser;
import solvitix.model.palio.element.PalioModelVariable;
import solvitix.model.palio.element.PalioModelVariableAssignment;

import torn.omea.framework.core.OmeaObjectId;

/**
 * Semantic analysis of Palio code: models the current text of the documents registered for objects.
 */
public class SemanticAnalyzer {

    public interface PalioModelGenerationEngine {
        /**
         * @return the model of the object's current code, or null when no document is registered for it
         */
        PalioInternalModel getInternalModel(OmeaObjectId id);
    }

    /**
     * The painter also serves as the client property key under which each text component keeps the
     * tags of its current highlights.
     */
    private static final Highlighter.HighlightPainter UNASSIGNED = new DefaultHighlighter.DefaultHighlightPainter(
            new Color(255, 200, 200));

    /**
     * ConcurrentHashMap rejects null keys and values, so a null id or document here throws
     * NullPointerException.
     */
    private final Map<OmeaObjectId, Document> documents = new ConcurrentHashMap<>();
    private final Map<OmeaObjectId, Level> levels = new ConcurrentHashMap<>();

    public void registerDocument(OmeaObjectId id, Document document) {
        documents.put(id, document);
    }

    public void unregisterDocument(OmeaObjectId id) {
        documents.remove(id);
    }

    public PalioModelGenerationEngine getPalioModelGenerationEngine() {
        // A method reference, so each call of the engine parses the document's text as it is at
        // that moment.
        return this::getInternalModel;
    }

    /**
     * @return the reads of variables that the object's code never assigns, in text order
     */
    public List<PalioModelVariable> getUnassignedReads(OmeaObjectId id) {
        // With no registered document the list stays empty and the method returns an empty list.
        List<PalioModelElement> elements = new ArrayList<>();
        PalioInternalModel model = getInternalModel(id);
        if (model != null) {
            collect(model, elements);
        }
        // Assignments and reads are both PalioModelNamedElement subclasses, neither extending the
        // other, so the branch order does not matter. Example: "$@b $=(@a, 1) $@a" gives assigned
        // {a}, reads [b, a], result [b]; a read before its assignment is dropped too.
        Set<String> assigned = new HashSet<>();
        List<PalioModelVariable> reads = new ArrayList<>();
        for (PalioModelElement element : elements) {
            if (element instanceof PalioModelVariableAssignment) {
                assigned.add(element.getName());
            } else if (element instanceof PalioModelVariable) {
                reads.add((PalioModelVariable) element);
            }
        }
        reads.removeIf(read -> assigned.contains(read.getName()));
        return reads;
    }

    /**
     * Sets the object's highlighting level; from now on the text component marks, while it shows an object
     * (client property "content") at level SEMANTIC, the reads of variables the object never assigns.
     */
    public void setHighlightingLevel(final JTextComponent textComponent, OmeaObjectId id, Level level) {
        levels.put(id, level);
        // The property marks the component as already set up, so calling again for the same
        // component adds no second pair of listeners.
        if (textComponent.getClientProperty(UNASSIGNED) == null) {
            textComponent.putClientProperty(UNASSIGNED, new ArrayList<Object>());
            textComponent.addCaretListener(e -> mark(textComponent));
            textComponent.addPropertyChangeListener("document", e -> mark(textComponent));
        }
        // Marking at once shows the new level without waiting for a caret move.
        mark(textComponent);
    }

    @SuppressWarnings("unchecked")
    private void mark(JTextComponent textComponent) {
        // Old highlights are removed first, so marks never pile up across calls.
        List<Object> marks = (List<Object>) textComponent.getClientProperty(UNASSIGNED);
        for (Object mark : marks) {
            textComponent.getHighlighter().removeHighlight(mark);
        }
        marks.clear();
        OmeaObjectId id = (OmeaObjectId) textComponent.getClientProperty("content");
        // The null check must come first because ConcurrentHashMap.get throws on a null key; any
        // level other than SEMANTIC leaves the component unmarked.
        if (id != null && levels.get(id) == Level.SEMANTIC) {
            for (PalioModelVariable read : getUnassignedReads(id)) {
                try {
                    // The range is the whole read, from its $ to just past the name.
                    marks.add(textComponent.getHighlighter().addHighlight(read.getElementStart(), read.getElementEnd(),
                            UNASSIGNED));
                } catch (BadLocationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private PalioInternalModel getInternalModel(OmeaObjectId id) {
        // A null id yields no model without touching the map.
        Document document = id != null ? documents.get(id) : null;
        if (document == null) {
            return null;
        }
        try {
            return PalioParser.parse(document.getText(0, document.getLength()));
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Preorder, depth first: each element is added before its children, so a parent always
     * precedes its descendants in the list.
     */
    public static void collect(PalioModelElement element, List<PalioModelElement> elements) {
        elements.add(element);
        for (PalioModelElement child : element.getChildren()) {
            collect(child, elements);
        }
    }
}
