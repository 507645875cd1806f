package solvitix.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import com.jgoodies.forms.builder.DefaultFormBuilder;

/**
 * A pane laid out with a form builder, shown in a titled dialog whose content pane it is.
 * The layout is defined lazily, just before the pane is first shown.
 */
public abstract class FormsPane extends JPanel {

    private String title;
    private boolean prepared;
    private JDialog dialog;

    public FormsPane(String title) {
        super(new BorderLayout());
        this.title = title;
    }

    protected abstract DefaultFormBuilder defineLayout();

    /** Called before the pane is shown. */
    public void preparePane() {
        if (!prepared) {
            prepared = true;
            add(defineLayout().getPanel(), BorderLayout.CENTER);
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public JScrollPane createScrollPane(Component view, int width, int height) {
        JScrollPane scrollPane = new JScrollPane(view);
        scrollPane.setPreferredSize(new Dimension(width, height));
        return scrollPane;
    }

    public JDialog showAsDialog(Component parent, Dialog.ModalityType modality) {
        return showAsDialog(parent, modality, null);
    }

    /** Shows the pane in a new dialog; a modal dialog returns when it is closed. */
    public JDialog showAsDialog(Component parent, Dialog.ModalityType modality, Dimension size) {
        preparePane();
        Window owner = parent == null || parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
        dialog = new JDialog(owner, title, modality);
        dialog.setContentPane(this);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                windowDisposed();
            }
        });
        if (size != null) {
            dialog.setSize(size);
        } else {
            dialog.pack();
        }
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
        return dialog;
    }

    public void disposeWindow() {
        if (dialog != null) {
            dialog.dispose();
        }
    }

    /** Called when the dialog holding the pane has been disposed. */
    protected void windowDisposed() {
    }
}
