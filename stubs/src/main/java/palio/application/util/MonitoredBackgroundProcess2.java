// Stand-in for palio.application.util.MonitoredBackgroundProcess2, written from this project's calls.
package palio.application.util;

import java.awt.Component;

import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

/** Runs a task on a thread of its own while a progress monitor shows its progress and can cancel it (the task asks). */
public abstract class MonitoredBackgroundProcess2 {

    private final ProgressMonitor monitor;

    public MonitoredBackgroundProcess2(String name, Component owner, String message, int minimum, int maximum) {
        monitor = new ProgressMonitor(owner, message, name, minimum, maximum);
    }

    public abstract void performProcess();

    public boolean isCanceled() {
        return monitor.isCanceled();
    }

    public void setProgress(final int progress) {
        SwingUtilities.invokeLater(() -> monitor.setProgress(progress));
    }

    public void executeGUI_ifNotCancelled(final Runnable task) {
        SwingUtilities.invokeLater(() -> {
            if (!isCanceled()) {
                task.run();
            }
        });
    }

    public void start() {
        new Thread(() -> {
            try {
                performProcess();
            } finally {
                SwingUtilities.invokeLater(monitor::close);
            }
        }).start();
    }
}
