/*
 * Starts the whole application against a test server and confirms the login dialog. It then waits
 * for the main frame and opens the footer object through the jump-to-object dialog, expecting it
 * as the first editor tab.
 */
package solvitix.main;

import static org.junit.Assert.assertEquals;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import solvitix.ServerFixture;
import solvitix.select.ObjectSelectionPane;

import palio.application.session.LoginDialog;
import palio.server.PalioServer;

public class MainFrameTest extends ServerFixture {

    @Test
    public void startsAndJumpsToAnObjectInTheEditor() throws Exception {
        startServer(PalioServer.loadSeed());
        // MainFrame.main gets the test server's port and the password through system properties,
        // so the login dialog is confirmed as it stands.
        System.setProperty("palio.port", String.valueOf(server.getPort()));
        System.setProperty("palio.password", "designer");
        MainFrame.main(new String[0]);
        click(await(LoginDialog.class, null), "OK");
        final MainFrame frame = awaitFrame();
        assertEquals("Solvitix Designer - Dana Designer (designer)", frame.getTitle());

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Item 1 of the last menu opens the Jump to object dialog.
                JMenu tools = frame.getJMenuBar().getMenu(frame.getJMenuBar().getMenuCount() - 1);
                tools.getItem(1).doClick();
            }
        });
        final JDialog dialog = await(JDialog.class, "Jump to object");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                find(dialog, JTextField.class, null).setText("footer");
            }
        });
        // A fixed one-second pause before opening gives the pane time to act on the typed code.
        Thread.sleep(1000);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((ObjectSelectionPane) dialog.getContentPane()).openObject();
                assertEquals("Footer", find(frame, JTabbedPane.class, null).getTitleAt(0));
            }
        });
    }

    /**
     * Polls every 100 ms, up to 200 times, for a showing MainFrame, so it waits about 20 seconds
     * before failing.
     */
    private static MainFrame awaitFrame() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Frame frame : Frame.getFrames()) {
                if (frame instanceof MainFrame && frame.isShowing()) {
                    return (MainFrame) frame;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no main frame");
    }
}
