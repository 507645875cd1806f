// Stand-in for torn.gui.ButtonPane, written from this project's calls.
package torn.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JPanel;

/** A row of buttons. */
public class ButtonPane extends JPanel {

    public ButtonPane(int alignment) {
        super(new FlowLayout(alignment));
    }

    public void setAllButtonsHaveEqualSize(boolean equal) {
        Dimension largest = new Dimension();
        for (Component button : getComponents()) {
            largest.width = Math.max(largest.width, button.getPreferredSize().width);
            largest.height = Math.max(largest.height, button.getPreferredSize().height);
        }
        for (Component button : getComponents()) {
            button.setPreferredSize(equal ? largest : null);
        }
    }
}
