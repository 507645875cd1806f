// Stand-in for palio.application.gui.StandardFormFrame, written from this project's calls.
package palio.application.gui;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;
import torn.gui.form.FieldValidationException;
import torn.gui.form.Form;

/**
 * A dialog showing a form with OK and Cancel. OK checks the form, then calls {@link #performAction()},
 * which closes the dialog when its work is done.
 */
public abstract class StandardFormFrame extends JDialog {

    private Form form;

    /** The number identifies the frame in the application's help, which this stand-in has not. */
    public StandardFormFrame(String title, int helpId) {
        super((Frame) null, title);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    protected abstract Form createForm();

    protected abstract boolean performAction();

    public Form getForm() {
        return form;
    }

    public void setParentFrameFromComponent(Component component) {
        setLocationRelativeTo(component);
    }

    /** Fills the dialog with the subclass's form and the buttons. */
    public void setupFrame() {
        form = createForm();
        JButton ok = new JButton(CommonsLanguage.getText("generics.ok"));
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    form.validateFields();
                    performAction();
                } catch (FieldValidationException ex) {
                    Messages.showErrorMessage(ex);
                }
            }
        });
        JButton cancel = new JButton(CommonsLanguage.getText("generics.cancel"));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        setContentPane(Swing.borderVertical(4, null, form.getPane(), buttons));
        getRootPane().setDefaultButton(ok);
    }

    public void close() {
        dispose();
    }
}
