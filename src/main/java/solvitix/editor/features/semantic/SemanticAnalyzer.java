package solvitix.editor.features.semantic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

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

    private final Map<OmeaObjectId, Document> documents = new ConcurrentHashMap<>();

    public void registerDocument(OmeaObjectId id, Document document) {
        documents.put(id, document);
    }

    public void unregisterDocument(OmeaObjectId id) {
        documents.remove(id);
    }

    public PalioModelGenerationEngine getPalioModelGenerationEngine() {
        return this::getInternalModel;
    }

    /**
     * @return the reads of variables that the object's code never assigns, in text order
     */
    public List<PalioModelVariable> getUnassignedReads(OmeaObjectId id) {
        List<PalioModelElement> elements = new ArrayList<>();
        PalioInternalModel model = getInternalModel(id);
        if (model != null) {
            collect(model, elements);
        }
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

    private PalioInternalModel getInternalModel(OmeaObjectId id) {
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

    public static void collect(PalioModelElement element, List<PalioModelElement> elements) {
        elements.add(element);
        for (PalioModelElement child : element.getChildren()) {
            collect(child, elements);
        }
    }
}
