// Stand-in for palio.application.gui.CommonUIManager, written from this project's calls.
package palio.application.gui;

import javax.swing.JButton;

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
}
