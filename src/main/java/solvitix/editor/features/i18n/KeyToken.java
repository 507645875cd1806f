package solvitix.editor.features.i18n;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.TextAttribute;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.gui.CommonUIManager;
import palio.application.util.Messages;

import torn.omea.framework.errors.OmeaException;
import torn.util.ResourceManager;

/**
 * Key part of <code>InternationalizationFrame2</code>: key field, link button and key language combo. The key can be
 * generated automatically from the text (<code>CamelTransformation</code>).
 * 
 */
public class KeyToken {

    /**
     * keyChanging marks a user edit of the key. autoKeyModification is cleared once the user types
     * a key, a key is prefilled or linked, or a conflict appears. After that the key is no longer
     * generated from the text.
     */
    private boolean keyChanging = false;
    private boolean autoKeyModification = true;

    /**
     * Will be used for update triggerring
     */
    private final InternationalizationFrame2 internationalizationFrame;
    /**
     * Icon a "link" used for indicating the state of connection between tranlation and db
     */
    private ImageIcon unLink;
    /**
     * Icon a "link" used for indicating the state of connection between tranlation and db
     */
    private ImageIcon link;
    /**
     * Icon a "link" used for indicating the state of connection between tranlation and db
     */
    private ImageIcon linkRed;
    /**
     * Icon a "link" used for indicating the state of connection between tranlation and db
     */
    private ImageIcon linkYellow;
    /**
     * Text field holding the key
     */
    private JTextField keyField;
    /**
     * Button as label for keyField
     */
    private JLabel labelButton;
    /**
     * A button used to connect or unconnect the key with its db entry. Hidden when the key has no db entry and is not
     * linked.
     */
    private JButton linkButton;
    /**
     * Allows to choose a language of keys
     */
    private JComboBox keyLanguageCombo;
    /**
     * Flag used to prevent event catching, forwarding and creating recursive loop during global key change
     */
    private boolean ignoreModification = false;
    /**
     * Key defined in db (if entry exists)
     */
    private String linkedKey = null;
    /**
     * Shared between instances so the last selected key language is remembered
     */
    private static String selectedKeyLanguage = null;

    /**
     * The link button must exist before the key field, whose preferred height is matched to the
     * button's.
     */
    KeyToken(InternationalizationFrame2 internationalizationFrame, String currentKey, Map<String, String> languages) {
        this.internationalizationFrame = internationalizationFrame;

        setupLinkButton();
        createKeyField(currentKey);
        createKeyLanguageCombo(languages);
        createLabelButton();
    }

    private void createLabelButton() {
        labelButton = new JLabel(Language.getText("editor.lang-i18n.key"));
        labelButton.setToolTipText(Language.getText("editor.lang-i18n.key-tool-tip"));
        labelButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // Clicking the label does the same as pressing Enter in the key field: a forced update
        // from the key.
        labelButton.addMouseListener(new MouseListener() {
            public void mouseClicked(MouseEvent event) {
                internationalizationFrame.updateFromKeyAction(true);
            }

            public void mousePressed(MouseEvent event) {
            }

            public void mouseReleased(MouseEvent event) {
            }

            public void mouseEntered(MouseEvent event) {
                Map<TextAttribute, Integer> fontAttributes = new HashMap<TextAttribute, Integer>();
                fontAttributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
                labelButton.setForeground(Color.blue);
                labelButton.setFont(labelButton.getFont().deriveFont(fontAttributes));
            }

            public void mouseExited(MouseEvent event) {
                Map<TextAttribute, Integer> fontAttributes = new HashMap<TextAttribute, Integer>();
                // Replaces the UNDERLINE_ON set on mouse entry with a value that draws no
                // underline.
                fontAttributes.put(TextAttribute.UNDERLINE, -1);
                labelButton.setForeground(Color.black);
                labelButton.setFont(labelButton.getFont().deriveFont(fontAttributes));
            }
        });
    }

    public JTextField getKeyField() {
        return keyField;
    }

    public String getLinkedKey() {
        return linkedKey;
    }

    private void createKeyField(String currentKey) {
        keyField = new JTextField();
        keyField.setFont(UIManager.getFont("TextField.font"));
        keyField.setSize(keyField.getSize().width, Math.max(keyField.getSize().height, linkButton.getHeight()));
        // The field is at least as tall as the link button, so both line up in one row.
        keyField.setPreferredSize(new Dimension((int) keyField.getPreferredSize().getWidth(), (int) Math.max(keyField
                .getPreferredSize().getHeight(), linkButton.getPreferredSize().getHeight())));

        keyField.setText(currentKey);
        // if there is already a key we do not want to override it
        if ((currentKey != null) && (!currentKey.isEmpty())) {
            autoKeyModification = false;
        }
        keyField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                update();
            }

            public void removeUpdate(DocumentEvent e) {
                update();
            }

            public void changedUpdate(DocumentEvent e) {
                // ignored
            }

            // Every change revalidates the form. Only user edits (ignoreModification false) mark
            // the key as changing, stop auto generation and start the updater.
            private void update() {
                // this is a text field and so update has to be done
                internationalizationFrame.revalidateForm();
                // check if this is modification of key or report from key modification without user keyboard action
                if (!ignoreModification) {
                    keyChanging = true;

                    autoKeyModification = false;

                    internationalizationFrame.updater.start();
                }
            }
        });

        keyField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                internationalizationFrame.updateFromKeyAction(true);

            }
        });
    }

    public boolean isLinked() {
        // A hidden button has no icon and unLink means found in the db but not linked; any other
        // icon counts as linked.
        return (linkButton.getIcon() != null) && (linkButton.getIcon() != unLink);
    }

    /**
     * Possible state of the Liking button (linkButton)
     * 
     * 
     */
    public static enum State {
        /**
         * Icon per state: none, unLink, link, yellow for a linked key replaced by one absent from
         * the db, red for a linked key replaced by another key that exists in the db.
         */
        NO_CONNECTION, UNLINKED, LINKED_UNCHANGED, LINKED_CHANGED, LINKED_CONFLICT;
    }

    /**
     * Get current state of linkButton
     */
    public State getState() {
        // The state comes from icon identity, so only the icon instances loaded in setupLinkButton
        // may be set on the button.
        if (linkButton.getIcon() == null) {
            return State.NO_CONNECTION;
        } else if (linkButton.getIcon() == unLink) {
            return State.UNLINKED;
        } else if (linkButton.getIcon() == link) {
            return State.LINKED_UNCHANGED;
        } else if (linkButton.getIcon() == linkYellow) {
            return State.LINKED_CHANGED;
        } else if (linkButton.getIcon() == linkRed) {
            return State.LINKED_CONFLICT;
        }
        // this should not happen
        return null;
    }

    /**
     * Create button for linking
     */
    private void setupLinkButton() {
        linkButton = new JButton();
        CommonUIManager.getToolBarButtonStyle().setupComponent(linkButton);
        link = ResourceManager.getIcon("cool/link.png");
        linkRed = ResourceManager.getIcon("cool/link-red.png");
        linkYellow = ResourceManager.getIcon("cool/link-yellow.png");
        unLink = ResourceManager.getIcon("cool/unlink.png");

        // Stays hidden until checkDB or setKeyFromDb finds a db entry.
        linkButton.setVisible(false);

        /**
         * Action listener for the button
         */
        linkButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                link();
            }
        });
    }

    /**
     * Toggles the link. The unLink icon links the current key; any other visible state unlinks and
     * resets the OK button text. A hidden button does nothing.
     */
    public void link() {
        if (linkButton.isVisible()) {
            if (linkButton.getIcon() == unLink) {
                // link with defined key
                forceLink();
            } else {
                // unlink
                linkedKey = null;
                internationalizationFrame.setOkButtonText(null);
                // update with unliked key
                internationalizationFrame.updateFromKeyAction(false);
            }
        }
    }

    /**
     * Link current key state with the db entry
     */
    private void forceLink() {
        // A snapshot of the field; later edits are compared against it in turnLinkIconOn.
        linkedKey = keyField.getText();
        linkButton.setIcon(link);

        linkButton.setToolTipText(Language.getText("editor.lang-i18n.key.unlink", linkedKey));

        internationalizationFrame.setOkButtonText(Language.getText("editor.lang-i18n.okButton.change"));
        autoKeyModification = false;
    }

    /**
     * The static selectedKeyLanguage carries the choice across instances. The first time, "en" is
     * preferred, then the first entry, and an empty map leaves null. A remembered language missing
     * from the list leaves the first entry selected.
     */
    private JComboBox createKeyLanguageCombo(Map<String, String> languages) {
        // executed only once

        DefaultComboBoxModel keyLanguageModel = new DefaultComboBoxModel();
        keyLanguageCombo = new JComboBox(keyLanguageModel);
        keyLanguageCombo.setToolTipText(Language.getText("editor.lang-i18n.key-language"));

        for (String s : languages.keySet()) {
            keyLanguageModel.addElement(s);
        }

        // set default selected

        if (selectedKeyLanguage == null) {
            // choose english
            if (languages.containsKey("en")) {
                keyLanguageCombo.setSelectedItem("en");
            } else if (keyLanguageCombo.getModel().getSize() > 0) {
                keyLanguageCombo.setSelectedIndex(0);
            }
            selectedKeyLanguage = (String) keyLanguageCombo.getSelectedItem();
        } else {
            keyLanguageCombo.setSelectedItem(selectedKeyLanguage);
        }

        // Added after the initial selection, so building the combo starts no update.
        keyLanguageCombo.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                selectedKeyLanguage = (String) keyLanguageCombo.getSelectedItem();
                internationalizationFrame.updater.start();
            }

        });

        return keyLanguageCombo;
    }

    public boolean isKeyChanging() {
        return keyChanging;
    }

    public String getText() {
        return keyField.getText();
    }

    /**
     * ignoreModification keeps the key listener from treating the generated key as a user edit;
     * checkDB then updates the link state for that key.
     */
    public void autoModifyKeyFromText(String text, String category, Session session) throws OmeaException {
        if (autoKeyModification) {
            ignoreModification = true;
            invokeUpdateInAWTThread(CamelTransformation.textToCamel(text));
            checkDB(session, category);
            ignoreModification = false;
        }
    }

    /**
     * setText runs on the event thread; invokeAndWait blocks so the caller reads the new key
     * afterwards.
     */
    private void invokeUpdateInAWTThread(final String text) {
        if (SwingUtilities.isEventDispatchThread()) {
            keyField.setText(text);
        } else {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        keyField.setText(text);
                    }
                });
            } catch (InterruptedException e) {
                Messages.showErrorMessage(e);
            } catch (InvocationTargetException e) {
                Messages.showErrorMessage(e);
            }
        }
    }

    /**
     * turnLinkIconOn makes the button visible (unLink while no key is linked), and forceLink then
     * switches it to the linked icon.
     */
    public void setKeyFromDb(String key) throws OmeaException {
        ignoreModification = true;
        invokeUpdateInAWTThread(key);
        turnLinkIconOn();
        forceLink();
        ignoreModification = false;
    }

    public JButton getLinkButton() {
        return linkButton;
    }

    public JComboBox getKeyLanguageCombo() {
        return keyLanguageCombo;
    }

    public String getKeyLanguage() {
        return (String) keyLanguageCombo.getSelectedItem();
    }

    public Component getLabel() {
        return labelButton;
    }

    public void setKeyChanging(boolean keyChanging) {
        this.keyChanging = keyChanging;
    }

    /**
     * Check the db if key already exists in some version. Will modify the interface according for showing current state.
     * 
     * @param session
     * @param category
     * @return Map of current translations in db, or <code>null</code> if there are none or a key is already linked
     * @throws OmeaException
     */
    public Map<String, String> checkDB(Session session, String category) throws OmeaException {

        // Translations are returned only for a key found in the db while no key is linked; the
        // button then offers linking.
        Map<String, String> translation = session.langReadTranslations(category, keyField.getText());
        // Only update Linked state
        // now we have key so we can check if it exists in a DB
        if (translation == null || translation.isEmpty()) {
            // this key do not exist
            if (linkedKey != null) {
                // prev key was connected to db, cahnged to one that is not
                linkButton.setIcon(linkYellow); // show that this was disconnected due to key modification
                // The linked key is kept; the field now holds a key that has no db entry.
                linkButton.setToolTipText(Language.getText("editor.lang-i18n.key.unlink-with-change", linkedKey));
            } else {
                // this key do not exists but in the same time is non connected so we turn the label off
                internationalizationFrame.setOkButtonText(null);
                linkButton.setVisible(false);
                linkButton.setIcon(null);
            }
            return null;
        } else {
            // reconnect label
            if (turnLinkIconOn()) {
                // a key is already linked, so nothing has to be changed
                return null;
            }

            return translation;
        }
    }

    /**
     * Shows the link button state for a key found in the db.
     * 
     * @return <code>true</code> if a key is already linked
     */
    private boolean turnLinkIconOn() {
        // Found in the db but not linked yet, so linking is offered.
        if (linkedKey == null) {
            linkButton.setVisible(true);
            linkButton.setIcon(unLink);
            linkButton.setToolTipText(Language.getText("editor.lang-i18n.key.link", keyField.getText()));
            return false;
        } else if (!linkedKey.equals(keyField.getText())) {
            // key is connected with db but the key was modificated - conflict
            // other key
            autoKeyModification = false;

            linkButton.setIcon(linkRed);

            linkButton.setToolTipText(Language.getText("editor.lang-i18n.key.unlink-conflict", linkedKey, keyField
                    .getText()));
        } else {
            linkButton.setIcon(link);
            linkButton.setToolTipText(Language.getText("editor.lang-i18n.key.unlink", linkedKey));
        }
        return true;
    }
}
