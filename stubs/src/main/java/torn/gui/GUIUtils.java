// Stand-in for torn.gui.GUIUtils, written from this project's calls.
package torn.gui;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;

public class GUIUtils {

    public static void centerOn(Window window, Component component) {
        window.setLocationRelativeTo(component);
    }

    public static void maximize(Frame frame) {
        frame.setExtendedState(Frame.MAXIMIZED_BOTH);
    }
}
