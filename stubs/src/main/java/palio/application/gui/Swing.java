// Stand-in for palio.application.gui.Swing, written from this project's calls.
package palio.application.gui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/** Short-hands for border-layout panels (null slots stay empty) and tool bars. */
public class Swing {

    public static JPanel borderHorizontal(int gap, Component west, Component center, Component east) {
        return border(gap, BorderLayout.WEST, west, center, BorderLayout.EAST, east);
    }

    public static JPanel borderVertical(int gap, Component north, Component center, Component south) {
        return border(gap, BorderLayout.NORTH, north, center, BorderLayout.SOUTH, south);
    }

    private static JPanel border(int gap, String first, Component a, Component center, String last, Component b) {
        JPanel panel = new JPanel(new BorderLayout(gap, gap));
        if (a != null) {
            panel.add(a, first);
        }
        if (center != null) {
            panel.add(center, BorderLayout.CENTER);
        }
        if (b != null) {
            panel.add(b, last);
        }
        return panel;
    }

    public static JToolBar toolBar(boolean floatable, Object[] actions) {
        JToolBar bar = new JToolBar();
        bar.setFloatable(floatable);
        for (Object action : actions) {
            bar.add((Action) action);
        }
        return bar;
    }
}
