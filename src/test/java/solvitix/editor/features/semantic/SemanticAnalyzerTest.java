/*
 * Checks that SemanticAnalyzer keeps a model only while a document is registered, and that it
 * lists reads of variables assigned nowhere in that document, updating the list after edits.
 */
package solvitix.editor.features.semantic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import javax.swing.text.PlainDocument;

import org.junit.Test;

import torn.omea.framework.core.OmeaObjectId;

public class SemanticAnalyzerTest {

    @Test
    public void registeredDocumentIsModelledWithItsUnassignedReads() throws Exception {
        SemanticAnalyzer analyzer = new SemanticAnalyzer();
        OmeaObjectId id = new OmeaObjectId() {
        };
        PlainDocument document = new PlainDocument();
        document.insertString(0, "$=(@a, 1) $@a $@b <p>$text.toUpper($@c)</p>", null);
        assertNull(analyzer.getPalioModelGenerationEngine().getInternalModel(id));

        analyzer.registerDocument(id, document);
        assertEquals(List.of("b", "c"), unassigned(analyzer, id));
        // @a is read here before its assignment in the text, yet it is not reported. An assignment
        // anywhere in the document counts.
        document.insertString(0, "$=(@b, $@a)", null);
        assertEquals(List.of("c"), unassigned(analyzer, id));

        // After unregistering, the model is gone, and a null id gives no model either.
        analyzer.unregisterDocument(id);
        assertNull(analyzer.getPalioModelGenerationEngine().getInternalModel(id));
        assertNull(analyzer.getPalioModelGenerationEngine().getInternalModel(null));
    }

    private static List<String> unassigned(SemanticAnalyzer analyzer, OmeaObjectId id) {
        return analyzer.getUnassignedReads(id).stream().map(read -> read.getName()).toList();
    }
}
