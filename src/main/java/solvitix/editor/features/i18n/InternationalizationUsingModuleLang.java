/*
 * Editor action that opens a translation dialog for the selected text or for a lang.getTranslation
 * call at the caret, then writes the dialog's replacement back into the document. actionPerformed
 * gathers the selection text, the edited object's code and object type from the session, and,
 * through the semantic model, any literal key and category of the call under the caret. The server
 * version picks which dialog implementation is shown. Its replacement overwrites the chosen range:
 * the selection, or the whole call.
 */
package solvitix.editor.features.i18n;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.gui.actions.PreferencedGenericAction;
import solvitix.model.palio.PalioInternalModel;
import solvitix.model.palio.PalioModelElement;
import solvitix.model.palio.element.PalioModelConstant;
import solvitix.model.palio.element.PalioModelMethod;
import solvitix.project.Session;

import palio.application.util.Messages;

import pl.com.torn.jpalio.util.VersionUtils;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * Keeps the text component, session and analyzer given at construction; each invocation reads
 * their current state afresh.
 */
public class InternationalizationUsingModuleLang extends PreferencedGenericAction {
    private final JTextComponent textComponent;
    private final SemanticAnalyzer semanticAnalyzer;
    private final Session session;

    public InternationalizationUsingModuleLang(JTextComponent textComponent, Session session,
            SemanticAnalyzer semanticAnalyzer) {
        super("editor.lang-i18n", new Property("MenuItemIcon",
                ResourceManager.getIcon("small/i18n.png")), new Property("SmallIcon",
                ResourceManager.getIcon("small/i18n.png")), null);

        this.session = session;
        this.textComponent = textComponent;
        this.semanticAnalyzer = semanticAnalyzer;
        setEnabled(true);
    }

    @Override
    /**
     * We will assume that semantic analysis is done before any of this action buttons are enabled
     */
    public void actionPerformed(ActionEvent e) {
        String text = "";
        int selectionStart = textComponent.getSelectionStart();
        int selectionEnd = textComponent.getSelectionEnd();
        // if we have text selection in text component
        if ((selectionStart >= 0) && (selectionEnd > selectionStart)) {
            try {
                text = textComponent.getText(selectionStart, selectionEnd - selectionStart);
            } catch (BadLocationException e1) {
                // should not happen
                return;
            }
        }

        try {
            // The component's content client property names the edited object; without it, code
            // and type reach the dialog as null.
            OmeaObjectId id = (OmeaObjectId) textComponent.getClientProperty("content");
            String code = id != null ? (String) session.palio().context().get(id).getAttribute("code") : null;
            Long type = id != null ? (Long) ((SimplePool.Id) session.palio().context().get(id).getReference(
                    "object-type")).getKey() : null;
            PalioInternalModel model = semanticAnalyzer.getPalioModelGenerationEngine().getInternalModel(id);

            // get key and category if we are on lang.getTranslation function
            String currentCategory = null;
            String currentKey = null;
            if (model != null) {
                PalioModelElement element = PalioModelElement.getMatchingElement(textComponent.getCaretPosition(),
                        model);

                // Matches when the caret element lies two levels below a method node, i.e. inside
                // an argument of a call.
                if ((element != null) && (element.getParent() != null)
                        && (element.getParent().getParent() instanceof PalioModelMethod)) {
                    PalioModelMethod method = (PalioModelMethod) element.getParent().getParent();

                    String functionName = method.getInternalName();

                    if (functionName.equals("lang.getTranslation")) {

                        // a key or category that is not a literal is left to the dialog
                        if (method.getParameters().size() > 0 && method.getParameters().get(0) instanceof PalioModelConstant) {
                            currentKey = (String) ((PalioModelConstant) method.getParameters().get(0)).getValue();
                            currentCategory = method.getParameters().size() > 1
                                    && method.getParameters().get(1) instanceof PalioModelConstant ? (String) ((PalioModelConstant) method
                                    .getParameters().get(1)).getValue() : null;

                            // From here the replaced range is the whole call, not the selection:
                            // with the caret inside a call whose arguments are literals K and C,
                            // the dialog gets key K and category C, and its result replaces the
                            // entire call.
                            selectionStart = method.getElementStart();
                            selectionEnd = method.getElementEnd();
                        }
                    }
                }
            }

            InternationalizationFrameInterface frame;
            // A result of zero or less selects the newer dialog, which alone receives the key and
            // category found at the caret; otherwise the older dialog gets only text, code and
            // type.
            if (VersionUtils.compareVersions("7.4.36", session.getServerVersion()) <= 0) {
                frame = new InternationalizationFrame2(session, text, code, type, currentKey, currentCategory);
            } else {
                frame = new InternationalizationFrame(session, text, code, type);
            }

            // The replacement is read only after showAsDialog returns; a null result leaves the
            // document untouched.
            frame.showAsDialog(SwingUtilities.getWindowAncestor(textComponent), Dialog.ModalityType.DOCUMENT_MODAL);

            String replacement = frame.getReplacement();
            if (replacement != null) {
                // modify text
                Document document = textComponent.getDocument();
                // Example: selection 10..15 with replacement "x" removes 5 characters and inserts
                // "x" at 10; with no selection at caret 7, nothing is removed and "x" goes in at
                // 7.
                if ((selectionStart >= 0) && (selectionEnd >= selectionStart)) {
                    document.remove(selectionStart, selectionEnd - selectionStart);
                }

                document.insertString(selectionStart, replacement, null);
            }
        } catch (OmeaException e1) {
            Messages.showErrorMessage(e1);
        } catch (BadLocationException e1) {
            Messages.showErrorMessage(e1);
        }
    }

}
