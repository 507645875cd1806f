/*
 * Turns on the editor features one after another on a single JEditorPane: the syntax editor kit,
 * search, line and comment edits, the HTML conversion menu, view settings and tool tips. The
 * clipboard actions are always added last. Several features hand their results back as editor
 * client properties rather than return values. The action helper is how features create named
 * actions; it registers each action in the editor's action map and also returns it.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.ToolTipManager;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleContext;

import solvitix.editor.DocumentSharingContext;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.gui.actions.PreferencedGenericAction;
import solvitix.modules.object.ObjectEditContext;
import solvitix.project.Session;
import solvitix.util.DescriptionResolver;

import torn.editor.gutter.Gutter;
import torn.util.Disposables;

/**
 * Installs the editor features on a code editor: each feature is on unless the forced features map its
 * class to false.
 */
public class Features {

    public static void installAllFeatures(Session session, JEditorPane editor, StyleContext styleContext, Gutter gutter,
            DescriptionResolver describer, Disposables disposables, ObjectEditContext editContext,
            DocumentSharingContext documentSharingContext, SemanticAnalyzer semanticAnalyzer,
            Map<Class, Boolean> forcedFeatures) {
        // The kit goes first because JEditorPane.setEditorKit installs a new default document,
        // replacing the one the editor had.
        if (isOn(SyntaxHighlightingFeature.class, forcedFeatures)) {
            editor.setEditorKit(SyntaxHighlightingFeature.createEditorKit());
        }
        if (isOn(SearchFeature.class, forcedFeatures)) {
            new SearchFeature(editor);
        }
        if (isOn(AutomatedTextManagement.class, forcedFeatures)) {
            AutomatedTextManagement.install(editor, documentSharingContext);
        }
        if (isOn(TextTransformFeature.class, forcedFeatures)) {
            editor.putClientProperty("html-text-conversion-menu",
                    TextTransformFeature.createHtmlConversionMenu(editor));
        }
        if (isOn(EditorViewFeature.class, forcedFeatures)) {
            EditorViewFeature.install(editor, gutter);
        }
        if (isOn(ToolTipResolver.class, forcedFeatures)) {
            // This feature is switched by the ToolTipResolver interface class in the map.
            // Registering with the shared ToolTipManager makes Swing ask the editor for tool tip
            // text.
            editor.putClientProperty("tool-tip-resolver", new PalioToolTipResolver(editor, session, semanticAnalyzer));
            ToolTipManager.sharedInstance().registerComponent(editor);
        }
        // These are added whatever the map says, replacing any entry under the same names in the
        // editor's own action map.
        action(editor, "copy-to-clipboard", editor::copy);
        action(editor, "cut-to-clipboard", editor::cut);
        action(editor, "paste-from-clipboard", editor::paste);
    }

    /** An action named by the text "editor.name", put under the name in the editor's action map. */
    static Action action(JTextComponent editor, String name, final Runnable work) {
        Action action = new PreferencedGenericAction("editor." + name, editor) {
            public void actionPerformed(ActionEvent e) {
                work.run();
            }
        };
        // A later action with the same name replaces this one in the map, but the returned action
        // still works, for example as a menu item.
        editor.getActionMap().put(name, action);
        return action;
    }

    private static boolean isOn(Class<?> feature, Map<Class, Boolean> forcedFeatures) {
        // A null map or a missing entry counts as on; only an explicit FALSE turns a feature off.
        // For example, a map holding only SearchFeature=false disables search and leaves the rest
        // on.
        return forcedFeatures == null || !Boolean.FALSE.equals(forcedFeatures.get(feature));
    }
}
