/*
 * An action that gets the semantic model of the editor's object and finds the model element at a
 * text offset. If that element is an object call, its name goes to the browse handler. isPossible
 * runs the same test on a screen point, turned into editor coordinates and then into a text
 * offset, so a caller can check before offering the action. actionPerformed uses the caret offset
 * instead.
 */
package solvitix.editor.features;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import solvitix.editor.BrowseRequestHandler;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.gui.actions.PreferencedGenericAction;
import solvitix.model.palio.PalioInternalModel;
import solvitix.model.palio.PalioModelElement;
import solvitix.model.palio.element.PalioModelObjectCall;
import solvitix.types.palio.PalioEnvironment;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;

/**
 * Opens the object that the object call <code>$*code</code> at the caret names.
 */
public class BrowseSymbolAtCursor extends PreferencedGenericAction {

    private final JEditorPane editor;
    private final BrowseRequestHandler browseRequestHandler;
    private final SemanticAnalyzer semanticAnalyzer;

    public BrowseSymbolAtCursor(JEditorPane editor, BrowseRequestHandler browseRequestHandler,
            SemanticAnalyzer semanticAnalyzer, boolean readOnly) {
        super("editor.browse-symbol-at-cursor");
        this.editor = editor;
        this.browseRequestHandler = browseRequestHandler;
        this.semanticAnalyzer = semanticAnalyzer;
    }

    /** @return whether there is an object call at the point of the screen */
    public boolean isPossible(Point screenLocation) {
        Point point = new Point(screenLocation);
        // convertPointFromScreen changes its argument in place, which is why the caller's point is
        // copied first.
        SwingUtilities.convertPointFromScreen(point, editor);
        return objectCallAt(editor.viewToModel2D(point)) != null;
    }

    public void actionPerformed(ActionEvent e) {
        PalioModelObjectCall call = objectCallAt(editor.getCaretPosition());
        if (call != null) {
            browseRequestHandler.browse(call.getName());
        }
    }

    /** @return the object with the code, or null when there is none */
    public static OmeaObjectId findObject(PalioEnvironment palio, String code) throws OmeaException {
        // The objects collection is scanned in order and the first id whose code attribute equals
        // the code is returned; the code must not be null, since equals is called on it.
        for (OmeaObjectId id : palio.context().getObjects("objects")) {
            if (code.equals(palio.context().get(id).getAttribute("code"))) {
                return id;
            }
        }
        return null;
    }

    private PalioModelObjectCall objectCallAt(int offset) {
        // The model is looked up by the editor's content client property; when there is no model,
        // no element and so no call is found.
        PalioInternalModel model = semanticAnalyzer.getPalioModelGenerationEngine().getInternalModel(
                (OmeaObjectId) editor.getClientProperty("content"));
        PalioModelElement element = model != null ? PalioModelElement.getMatchingElement(offset, model) : null;
        return element instanceof PalioModelObjectCall ? (PalioModelObjectCall) element : null;
    }
}
