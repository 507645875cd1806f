/*
 * Fills a toolbar that cannot be dragged loose, from left to right. It first adds the given
 * actions, then glue that pushes the rest to the right edge. Next comes a label showing insert or
 * overwrite mode, and finally two combos listing every highlighting level and every web language.
 * The combos are reachable only through the getters; the caller reacts to their selections.
 */
package solvitix.editor;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JToolBar;

import solvitix.editor.DocumentSharingContext.Level;
import solvitix.editor.DocumentSharingContext.WebLanguage;
import solvitix.util.Language;

import torn.editor.features.TextInsertionModeSwitch;

/**
 * The line under an editor: its action buttons, the insertion mode, and the combos of the highlighting
 * level and the web language.
 */
public class EditorStatusLine extends JToolBar {

    private final JComboBox<Level> levelCombo = new JComboBox<Level>(Level.values());
    private final JComboBox<WebLanguage> typeCombo = new JComboBox<WebLanguage>(WebLanguage.values());

    public EditorStatusLine(final JEditorPane editor, final TextInsertionModeSwitch modeSwitch, Object[] actions) {
        setFloatable(false);
        for (Object action : actions) {
            // The string "-" becomes a separator and each Action becomes a button; any other
            // element is skipped.
            if ("-".equals(action)) {
                addSeparator();
            } else if (action instanceof Action) {
                add((Action) action);
            }
        }
        add(Box.createHorizontalGlue());
        final JLabel mode = new JLabel(Language.getText("editor.insert-mode"));
        // The label starts in insert mode and is rewritten each time the editor fires its
        // OVERWRITE property change.
        editor.addPropertyChangeListener(TextInsertionModeSwitch.OVERWRITE, e -> mode.setText(
                Language.getText(modeSwitch.isOverwriting(editor) ? "editor.overwrite-mode" : "editor.insert-mode")));
        add(mode);
        addSeparator();
        // Capping the maximum size at the preferred size stops the toolbar from stretching the
        // combos.
        levelCombo.setMaximumSize(levelCombo.getPreferredSize());
        typeCombo.setMaximumSize(typeCombo.getPreferredSize());
        add(levelCombo);
        add(typeCombo);
    }

    public JComboBox<Level> getHighlightingLevelCombo() {
        return levelCombo;
    }

    public JComboBox<WebLanguage> getHighlightingTypeCombo() {
        return typeCombo;
    }
}
