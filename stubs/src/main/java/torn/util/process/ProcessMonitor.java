// Stand-in for torn.util.process.ProcessMonitor, written from this project's calls.
package torn.util.process;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/** Runs a process in the background and shows a wait dialog while it runs. */
public class ProcessMonitor {

    private final Runnable process;
    private final String message;
    private Window waitDialogParent;

    public ProcessMonitor(Runnable process, String message) {
        this.process = process;
        this.message = message;
    }

    public void setWaitDialogParent(Window parent) {
        this.waitDialogParent = parent;
    }

    public void start() {
        final JDialog[] dialog = new JDialog[1];
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                dialog[0] = new JDialog(waitDialogParent, message);
                JProgressBar bar = new JProgressBar();
                bar.setIndeterminate(true);
                JLabel label = new JLabel(message);
                label.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
                dialog[0].getContentPane().add(label, BorderLayout.NORTH);
                dialog[0].getContentPane().add(bar, BorderLayout.CENTER);
                dialog[0].pack();
                dialog[0].setLocationRelativeTo(waitDialogParent);
                dialog[0].setVisible(true);
            }
        });
        Thread worker = new Thread(new Runnable() {
            public void run() {
                try {
                    process.run();
                } finally {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            dialog[0].dispose();
                        }
                    });
                }
            }
        }, "process-monitor");
        worker.setDaemon(true);
        worker.start();
    }
}
