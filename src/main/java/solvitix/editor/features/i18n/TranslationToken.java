package solvitix.editor.features.i18n;

import com.google.api.translate.Translator;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.TextAttribute;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.util.Messages;

import torn.omea.framework.errors.OmeaException;

/**
 * UI object for representing single translation to other language.
 * 
 * <P>
 * Every manual edit of the text area disables auto modification of this translation and starts an update.
 * 
 */
public class TranslationToken {
    /**
     * Entities the translation service may return, turned back into characters. Ampersand goes
     * last: "&amp;lt;" becomes "&lt;", not "<".
     */
    private static final Pattern APOSTROPHE_ENTITY = Pattern.compile("&#39;");
    private static final Pattern LESS_THAN_ENTITY = Pattern.compile("&lt;");
    private static final Pattern GREATER_THAN_ENTITY = Pattern.compile("&gt;");
    private static final Pattern QUOTE_ENTITY = Pattern.compile("&quot;");
    private static final Pattern AMPERSAND_ENTITY = Pattern.compile("&amp;");

    private final String language;

    private final JLabel translationLabel;
    private final JTextArea text;

    /**
     * Flag that was true - start with autotranslation support - but false if we manually modified the tranlation and do not want
     * to allow for auto modifications (or we want to threat it like that)
     * 
     */
    private boolean autoModification;

    private final InternationalizationFrame2 internationalizationFrame;

    /**
     * When tranlsated from other language we do not want to call for update the whole code
     */
    private boolean ignoreAutoUpdate = false;

    /**
     * Starts the frame update after a manual edit of the translation
     * 
     */
    private class UpdaterDocumentListener implements DocumentListener {

        public void insertUpdate(DocumentEvent e) {
            update();
        }

        public void removeUpdate(DocumentEvent e) {
            update();
        }

        public void changedUpdate(DocumentEvent e) {
            // ignored
        }

        /**
         * Programmatic setText paths raise ignoreAutoUpdate. Only user edits end auto modification
         * and make this language the update source.
         */
        private void update() {
            // if changes were introduced automatically then skip
            if (!ignoreAutoUpdate) {
                autoModification = false;
                // update started form that component
                internationalizationFrame.setActualChangingLanguage(language);
                internationalizationFrame.updater.start();

            }
        }
    }

    /**
     * 
     * @param language current language
     * @param enableAuto <code>true</code> if this translation may be modified automatically
     * @param internationalizationFrame
     * @param textToInset initial text of the translation
     */
    public TranslationToken(String language, boolean enableAuto, InternationalizationFrame2 internationalizationFrame,
            String textToInset) {
        this.language = language;
        this.internationalizationFrame = internationalizationFrame;
        this.autoModification = enableAuto;
        translationLabel = createTranslationToOtherLanguageLabel(language, internationalizationFrame);

        text = new JTextArea(textToInset);
        text.getDocument().addDocumentListener(new UpdaterDocumentListener());
        TransferFocus.patch(text);
    }

    public String getText() {
        return text.getText();
    }

    /**
     * Does not change autoModification, so later automatic updates still apply.
     */
    public void setText(String value) {
        ignoreAutoUpdate = true;
        text.setText(value);
        ignoreAutoUpdate = false;
    }

    private static JLabel createTranslationToOtherLanguageLabel(String language,
            final InternationalizationFrame2 frame) {
        final JLabel translationLabel = new JLabel(language);

        translationLabel.setToolTipText(Language.getText("editor.lang-i18n.translate-to-others-from", language));
        translationLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        translationLabel.addMouseListener(new MouseListener() {
            public void mouseClicked(MouseEvent event) {
                // The label text is the language, so a click forces translation from this token
                // into the others.
                frame.translateToOtherLanguages(((JLabel) event.getSource()).getText(), true);
            }

            public void mousePressed(MouseEvent event) {
            }

            public void mouseReleased(MouseEvent event) {
            }

            public void mouseEntered(MouseEvent event) {
                Map<TextAttribute, Integer> fontAttributes = new HashMap<TextAttribute, Integer>();
                fontAttributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);

                translationLabel.setForeground(Color.blue);
                translationLabel.setFont(translationLabel.getFont().deriveFont(fontAttributes));
            }

            public void mouseExited(MouseEvent event) {
                Map<TextAttribute, Integer> fontAttributes = new HashMap<TextAttribute, Integer>();
                fontAttributes.put(TextAttribute.UNDERLINE, -1);

                translationLabel.setForeground(Color.black);
                translationLabel.setFont(translationLabel.getFont().deriveFont(fontAttributes));
            }
        });
        return translationLabel;
    }

    public void setFromDB(Session session, String key, String category, String inputText) throws OmeaException {
        String textFromDB = session.langReadTranslations(category, key).get(language);
        ignoreAutoUpdate = true;

        // With no stored translation for this language, the input text is used and auto
        // modification is enabled again.
        if (textFromDB == null) {
            // set from the actual text - this will be modification - we will allow for future auto modifications
            autoModification = true;
            text.setText(inputText);
        } else {
            text.setText(textFromDB);
        }

        ignoreAutoUpdate = false;
    }

    /**
     * Translate text from the given language into this token's language.
     * 
     * @param actualChangingLanguage
     * @param textToTranslate
     * @param forceTranslate
     *            Enforce translation, even if autoModification flag is not set
     */
    public void translate(String actualChangingLanguage, String textToTranslate, boolean forceTranslate) {
        // The language being edited is never translated onto itself. Empty source text leaves the
        // current translation.
        if ((forceTranslate || autoModification) && !actualChangingLanguage.equals(language)) {
            if (textToTranslate == null || textToTranslate.isEmpty()) {
                return;
            }
            Translator translator = new Translator();

            String translatedText;
            ignoreAutoUpdate = true;
            com.google.api.translate.Language fromLanguageGoogle = com.google.api.translate.Language
                    .fromString(actualChangingLanguage);
            com.google.api.translate.Language toLanguageGoogle = com.google.api.translate.Language.fromString(language);

            // Languages unknown to the translation library get the source text copied unchanged.
            if (fromLanguageGoogle == null || toLanguageGoogle == null) {
                invokeUpdateInAWTThread(textToTranslate);
            } else {
                translatedText = translator.translate(textToTranslate, fromLanguageGoogle, toLanguageGoogle);
                String translatedTextFixed = AMPERSAND_ENTITY.matcher(
                        QUOTE_ENTITY.matcher(GREATER_THAN_ENTITY.matcher(
                                LESS_THAN_ENTITY.matcher(APOSTROPHE_ENTITY.matcher(translatedText).replaceAll("'"))
                                        .replaceAll("<")).replaceAll(">")).replaceAll("\"")).replaceAll("&");
                invokeUpdateInAWTThread(translatedTextFixed);
            }

            ignoreAutoUpdate = false;
        }
    }

    /**
     * Updates run on the event thread; invokeAndWait blocks until the text is set.
     */
    private void invokeUpdateInAWTThread(final String translatedTextFixed) {
        if (SwingUtilities.isEventDispatchThread()) {
            text.setText(translatedTextFixed);
        } else {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        text.setText(translatedTextFixed);
                    }
                });
            } catch (InterruptedException e) {
                Messages.showErrorMessage(e);
            } catch (InvocationTargetException e) {
                Messages.showErrorMessage(e);
            }
        }
    }

    public JTextArea getTextArea() {
        return text;
    }

    public JLabel getLabel() {
        return translationLabel;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Change tranlation from key.
     */
    public void setFromKey(String camel, boolean forceUpdate) {
        // Key words overwrite the text only when auto modification is on or forced; a null or
        // empty key leaves it unchanged.
        if ((forceUpdate || autoModification) && (camel != null) && !camel.isEmpty()) {
            ignoreAutoUpdate = true;
            text.setText(CamelTransformation.camelToText(camel));
            ignoreAutoUpdate = false;
        }
    }
}
