/*
 * Keeps a key field, a language combo and a copy button working together. Copy reads the
 * camel-case key, turns it into sentence text and hands it to the frame's translation table for
 * the selected language. It remembers that language in copiedTo. After the first copy, choosing
 * another language copies again and passes the old language along, so the text moves.
 */
package solvitix.editor.features.i18n;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import solvitix.gui.UIModelElement;
import solvitix.util.Language;

/**
 * For the old translation dialog: the copy button turns the camel-case key into the text of the
 * chosen key language's translation; choosing another language moves that text there.
 */
class CamelKeyTransformation {

    private final InternationalizationFrame frame;
    private final JTextField keyField;
    private final JComboBox keyLanguageField;
    private final JButton copyButton = new JButton(Language.getText("editor.lang-i18n.copy-key"));
    /**
     * The language last copied into, or null before the first copy; it decides whether a language
     * change re-copies.
     */
    private String copiedTo;

    CamelKeyTransformation(InternationalizationFrame frame, JTextField keyField, Map<String, String> languages) {
        this.frame = frame;
        this.keyField = keyField;
        keyLanguageField = InternationalizationFrame.createLanguageField(languages,
                languages.isEmpty() ? null : languages.keySet().iterator().next());
        copyButton.setToolTipText(Language.getText("editor.lang-i18n.copy-key-tooltip"));
        copyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                copy();
            }
        });
        keyLanguageField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Changing the language has no effect until the button has been used once.
                if (copiedTo != null) {
                    copy();
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private String selectedLanguage() {
        Object selected = keyLanguageField.getSelectedItem();
        // Combo items wrap language codes in UIModelElement; with no selection the result is null.
        return selected != null ? ((UIModelElement<String>) selected).getElement() : null;
    }

    private void copy() {
        String key = keyField.getText();
        String language = selectedLanguage();
        // An empty key or no language aborts, leaving copiedTo unchanged.
        if (key.isEmpty() || language == null) {
            return;
        }
        // For example, key "helloBigWorld" copied to "en" and then "pl" chosen gives
        // updateTranslationTable("en", "pl", "Hello big world"). Copying again into the same
        // language passes null as the first argument.
        frame.updateTranslationTable(language.equals(copiedTo) ? null : copiedTo, language, CamelTransformation.camelToText(key));
        copiedTo = language;
    }

    Component getKeyLanguageField() {
        return keyLanguageField;
    }

    Component getCopyButton() {
        return copyButton;
    }
}
