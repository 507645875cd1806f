// Stand-in for torn.omea.gui.swing.ObjectTransferBorder, written from this project's calls.
package torn.omea.gui.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

import torn.omea.gui.models.ObjectTransferModel;

/**
 * A frame around a view that shows the state of its models' transfers. Here the transfers end before the
 * view is shown again, so there is never a waiting state to show.
 */
public class ObjectTransferBorder extends JPanel {

    /** Marks a transfer state with a coloured frame. */
    public static class Indicator {
        private final Color color;

        Indicator(Color color) {
            this.color = color;
        }

        /** A frame in the state's colour, blended with the background it is drawn on. */
        public Border getBorder(Color background) {
            Color blend = new Color((color.getRed() + background.getRed()) / 2,
                    (color.getGreen() + background.getGreen()) / 2, (color.getBlue() + background.getBlue()) / 2);
            return BorderFactory.createMatteBorder(2, 2, 2, 2, blend);
        }
    }

    public static final Indicator readyIndicator = new Indicator(Color.green);
    public static final Indicator waitingIndicator = new Indicator(Color.yellow);
    /** The frame around a view while there is no state to show. */
    public static final Border emptyBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);

    public ObjectTransferBorder(Component view, ObjectTransferModel model) {
        super(new BorderLayout());
        setBorder(emptyBorder);
        add(view);
    }
}
