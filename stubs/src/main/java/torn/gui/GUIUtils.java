// Stand-in for torn.gui.GUIUtils, written from this project's calls.
package torn.gui;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JPanel;

public class GUIUtils {

    public static void centerOn(Window window, Component component) {
        window.setLocationRelativeTo(component);
    }

    /** A panel laying its components out in a row. */
    public static JPanel createHorizontalPanel() {
        return new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
    }

    public static void maximize(Frame frame) {
        frame.setExtendedState(Frame.MAXIMIZED_BOTH);
    }
}
