// Stand-in for torn.omea.utils.OmeaLogger, written from this project's calls.
package torn.omea.utils;

import java.awt.Component;
import java.util.function.Consumer;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import torn.omea.gui.models.ObjectTransferModel;

public class OmeaLogger {

    /** Shows each failed transfer of the model in an error message over the component. */
    public static void showTransferErrors(final Component component, ObjectTransferModel model) {
        model.addTransferErrorListener(new Consumer<Throwable>() {
            public void accept(final Throwable error) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        JOptionPane.showMessageDialog(component, error.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                });
            }
        });
    }
}
