/*
 * Makes highlight targets and blinkers: borderTarget wraps a component's existing border in a
 * coloured line while on and restores it while off, and cautionBlinker drives such a target with a
 * CautionBlinker.
 */
package solvitix.gui.blinker;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * Creates blinkers and what they flash.
 */
public class BlinkerFactory {

    /** Something a blinker can highlight. */
    public interface Target {
        void highlight(boolean on);
    }

    /** Flashes the component's border in the colour. */
    public static Target borderTarget(final JComponent component, final Color color) {
        return new Target() {
            // The border saved at the last highlight(true), put back by highlight(false).
            private Border normal;

            public void highlight(boolean on) {
                if (on) {
                    // The border is saved at each on, so on and off must alternate, as
                    // CautionBlinker calls them; two ons in a row would save the compound border.
                    normal = component.getBorder();
                    // A 2-pixel line in the colour, drawn outside the component's own border.
                    component.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(color, 2), normal));
                } else {
                    component.setBorder(normal);
                }
            }
        };
    }

    public static CautionBlinker cautionBlinker(Target target) {
        return new CautionBlinker(target);
    }
}
