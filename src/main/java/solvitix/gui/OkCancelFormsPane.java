/*
 * Adds OK and Cancel buttons in a right-aligned row under the form. OK goes through onOK, which
 * closes the dialog only when validateFields returns null and executeAction returns true; Cancel
 * closes it at once. An optional updater keeps OK enabled in step with validateFields, driven
 * through revalidateForm by the document listeners that revalidateOnChange adds. Disposables
 * registered with addDisposal are disposed when the dialog is closed, through windowDisposed and
 * dispose.
 */
package solvitix.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import solvitix.util.Language;

import torn.util.Disposable;

/**
 * A forms pane with OK and Cancel. OK runs {@link #validateFields()} (null means valid), then
 * {@link #executeAction()}, and closes the dialog when that succeeds.
 */
public abstract class OkCancelFormsPane extends FormsPane {

    protected final JButton okButton = new JButton(Language.getText("forms.ok"));
    private final List<Disposable> disposals = new ArrayList<Disposable>();
    /**
     * False by default, so revalidateForm leaves OK alone until the updater is turned on.
     */
    private boolean okButtonUpdaterEnabled;

    public OkCancelFormsPane(String title) {
        super(title);
        JButton cancelButton = new JButton(Language.getText("forms.cancel"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onOK();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                disposeWindow();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);
        // The form built by preparePane goes to CENTER, so this row stays below it.
        add(buttons, BorderLayout.SOUTH);
    }

    public abstract Object validateFields();

    public abstract boolean executeAction();

    public void onOK() {
        // The && short-circuits: executeAction does not run on invalid fields, and a false result
        // keeps the dialog open.
        if (validateFields() == null && executeAction()) {
            disposeWindow();
        }
    }

    /** With the updater, OK is enabled only while the fields are valid. */
    public void setOkButtonUpdaterEnabled(boolean enabled) {
        okButtonUpdaterEnabled = enabled;
        // Turning the updater on applies the rule at once; turning it off leaves OK in whatever
        // state it was last set to, since revalidateForm then does nothing.
        revalidateForm();
    }

    public void revalidateForm() {
        if (okButtonUpdaterEnabled) {
            // validateFields runs on every change of every watched field while the updater is on.
            okButton.setEnabled(validateFields() == null);
        }
    }

    public void revalidateOnChange(JTextComponent field) {
        // All three event kinds revalidate, attribute changes included.
        field.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                revalidateForm();
            }

            public void removeUpdate(DocumentEvent e) {
                revalidateForm();
            }

            public void changedUpdate(DocumentEvent e) {
                revalidateForm();
            }
        });
    }

    /** A label for hints; a status label shows plain text, a hint one in the smaller italic font. */
    public JLabel hintLabel(String text, boolean status) {
        JLabel label = new JLabel(text);
        if (!status) {
            // The hint font is one point smaller, e.g. 12 becomes 11.
            label.setFont(label.getFont().deriveFont(java.awt.Font.ITALIC, label.getFont().getSize2D() - 1));
        }
        return label;
    }

    public void addDisposal(Disposable disposable) {
        disposals.add(disposable);
    }

    @Override
    protected void windowDisposed() {
        // Reached from the windowClosed listener that FormsPane installs on its dialog.
        dispose();
    }

    public void dispose() {
        for (Disposable disposable : disposals) {
            disposable.dispose();
        }
        // Clearing means a second dispose call does not dispose the same objects again.
        disposals.clear();
    }
}
