// Stand-in for palio.application.gui.CommonUIManager, written from this project's calls.
package palio.application.gui;

import java.awt.Window;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import torn.util.Disposables;

public class CommonUIManager {

    /** How tool bar buttons look: flat, no focus mark. */
    public static class ButtonStyle {
        public void setupComponent(JButton button) {
            button.setFocusable(false);
            button.setBorderPainted(false);
            button.setContentAreaFilled(false);
        }
    }

    private static final ButtonStyle toolBarButtonStyle = new ButtonStyle();

    public static ButtonStyle getToolBarButtonStyle() {
        return toolBarButtonStyle;
    }

    /** Restyles the window when the look and feel changes, until the disposables are disposed. */
    public static void installLookAndFeelHandler(final Window window, Disposables disposables) {
        final PropertyChangeListener handler = e -> SwingUtilities.updateComponentTreeUI(window);
        UIManager.addPropertyChangeListener(handler);
        disposables.add(() -> UIManager.removePropertyChangeListener(handler));
    }
}
