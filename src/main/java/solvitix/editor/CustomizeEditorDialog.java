/*
 * Builds a dialog of label and field pairs for the editor font family, the font size and one
 * colour per syntax kind. Each control's listener writes its value straight into the global
 * text-appearance preferences node or its syntax child node, so there is no OK step. The dialog
 * itself only writes the nodes; it does not touch any editor. The starting values are read from
 * the same nodes through SyntaxHighlightingFeature.getFont and getColor.
 */
package solvitix.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import solvitix.editor.features.SyntaxHighlightingFeature;
import solvitix.project.Session;
import solvitix.util.Language;

import torn.prefs.Preferences;

/**
 * The editor's font and syntax colours; each change is kept in the preferences and shows in the editors at once.
 */
public class CustomizeEditorDialog extends JDialog {

    /**
     * EditorViewFeature writes font-size under the same node path, so both places share one value.
     */
    private final Preferences text = Preferences.getGlobalInstance().node("/gui/editor/text-appeareance");
    private final Preferences syntax = Preferences.getGlobalInstance().node("/gui/editor/text-appeareance/syntax");

    public CustomizeEditorDialog(ObjectContentEditor editor, Session session) {
        super(SwingUtilities.getWindowAncestor(editor), Language.getText("editor.customize"));
        JPanel panel = new JPanel(new GridLayout(0, 2, 6, 6));
        panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        final JComboBox<String> family = new JComboBox<String>(
                GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        family.setSelectedItem(SyntaxHighlightingFeature.getFont(text).getName());
        family.addActionListener(e -> text.put("font-family", (String) family.getSelectedItem()));
        add(panel, "editor.customize.font-family", family);

        // The range is 6 to 72 in steps of 1. SpinnerNumberModel throws IllegalArgumentException
        // if the stored size lies outside that range.
        final JSpinner size = new JSpinner(new SpinnerNumberModel(SyntaxHighlightingFeature.getFont(text).getSize(), 6, 72, 1));
        size.addChangeListener(e -> text.putInt("font-size", (Integer) size.getValue()));
        add(panel, "editor.customize.font-size", size);

        for (final String kind : SyntaxHighlightingFeature.KINDS) {
            final JButton button = new JButton(" ");
            button.setBackground(SyntaxHighlightingFeature.getColor(syntax, kind));
            button.addActionListener(e -> {
                Color color = JColorChooser.showDialog(this, Language.getText("editor.syntax." + kind), button.getBackground());
                // A null result means the chooser was cancelled, so the button and the preference
                // keep their old colour.
                if (color != null) {
                    button.setBackground(color);
                    // Masking keeps only the RGB bits, which drops alpha and writes six hex
                    // digits; for example, opaque red, whose getRGB is 0xffff0000, becomes
                    // "#ff0000".
                    syntax.put(kind, String.format("#%06x", color.getRGB() & 0xffffff));
                }
            });
            add(panel, "editor.syntax." + kind, button);
        }
        setContentPane(panel);
        pack();
        setLocationRelativeTo(editor);
    }

    /**
     * The label is added before the field, so in the two-column grid each pair fills exactly one
     * row.
     */
    private static void add(JPanel panel, String label, Component field) {
        panel.add(new JLabel(Language.getText(label)));
        panel.add(field);
    }
}
