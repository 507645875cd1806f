// Stand-in for torn.util.Timeout, written from this project's calls.
package torn.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/** Runs a task once on the event thread after a delay; starting it again postpones the run. */
public class Timeout {

    private final Timer timer;

    public Timeout(int delay, final Runnable task) {
        timer = new Timer(delay, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                task.run();
            }
        });
        timer.setRepeats(false);
    }

    public void start() {
        timer.restart();
    }

    public void stop() {
        timer.stop();
    }
}
