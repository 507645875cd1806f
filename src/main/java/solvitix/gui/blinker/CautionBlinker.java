/*
 * A Swing Timer flips the on state every 400 ms and passes it to the target, until stopBlinking
 * stops the timer and switches the target off.
 */
package solvitix.gui.blinker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Flashes its target on and off until stopped.
 */
public class CautionBlinker {

    private final BlinkerFactory.Target target;
    private final Timer timer;
    private boolean on;

    CautionBlinker(BlinkerFactory.Target target) {
        this.target = target;
        // The timer fires on the event dispatch thread and repeats; the first flip, to on, comes
        // 400 ms after startBlinking.
        timer = new Timer(400, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                on = !on;
                CautionBlinker.this.target.highlight(on);
            }
        });
    }

    public void startBlinking() {
        timer.start();
    }

    public void stopBlinking() {
        timer.stop();
        // Off is sent only while on, so a target that is already off is not asked to restore its
        // border twice.
        if (on) {
            on = false;
            target.highlight(false);
        }
    }
}
