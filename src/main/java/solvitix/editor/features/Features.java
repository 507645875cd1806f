package solvitix.editor.features;

import java.util.Map;

import javax.swing.JEditorPane;
import javax.swing.text.StyleContext;

import solvitix.editor.DocumentSharingContext;
import solvitix.editor.features.semantic.SemanticAnalyzer;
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
        if (isOn(SyntaxHighlightingFeature.class, forcedFeatures)) {
            editor.setEditorKit(SyntaxHighlightingFeature.createEditorKit());
        }
    }

    private static boolean isOn(Class<?> feature, Map<Class, Boolean> forcedFeatures) {
        return forcedFeatures == null || !Boolean.FALSE.equals(forcedFeatures.get(feature));
    }
}
