/*
 * Base for Swing tests that need a running PalioServer. A test seeds and starts the server, logs a
 * Session in by answering its LoginDialog, and then drives windows with the polling and
 * component-search helpers. The server and every open window are torn down after each test.
 * Helpers that touch components run on the event thread, and those whose click may open a modal
 * dialog queue the click instead of waiting for it.
 */
package solvitix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;

import solvitix.project.Session;

import palio.application.session.CommonSession;
import palio.application.session.DefaultSessionSource;
import palio.application.session.LoginDialog;
import palio.application.session.SessionListener;
import palio.server.PalioServer;

/** Starts the stand-in server on a free port and logs sessions in through their login dialog. */
public abstract class ServerFixture {

    /**
     * Set by startServer and read by newSession for its port and by stopServer; it stays null in a
     * test that never starts a server, which stopServer checks.
     */
    protected PalioServer server;

    protected PalioServer startServer(Properties seed) throws Exception {
        // Port 0 lets the server choose a free port, so newSession asks getPort instead of
        // assuming one.
        server = new PalioServer(0, seed);
        server.start();
        return server;
    }

    /**
     * Runs after each test, including a failed one: stops the server, then disposes every window
     * on the event thread so leftover dialogs and frames never satisfy the next test's awaits.
     */
    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.stop();
        }
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (Window window : Window.getWindows()) {
                    window.dispose();
                }
            }
        });
    }

    protected Session newSession(String login, String password, String instance) {
        return new Session(new DefaultSessionSource(login, password, "localhost", server.getPort(), instance));
    }

    /** Logs in with the dialog's prefilled credentials; waits until the session opens. */
    protected Session login(String login, String password) throws Exception {
        Session session = newSession(login, password, "demo");
        // The listener is registered before startLogon, so an open that happens before the wait
        // begins still counts the latch down.
        CountDownLatch opened = opened(session);
        session.startLogon(null);
        click(await(LoginDialog.class, null), "OK");
        assertTrue(opened.await(20, TimeUnit.SECONDS));
        return session;
    }

    protected static CountDownLatch opened(Session session) {
        final CountDownLatch opened = new CountDownLatch(1);
        session.addSessionListener(new SessionListener() {
            public void sessionOpened(CommonSession s) {
                opened.countDown();
            }

            public void sessionClosed(CommonSession s) {
            }
        });
        return opened;
    }

    private static void assertTrue(boolean condition) {
        org.junit.Assert.assertTrue("timed out", condition);
    }

    /** Waits for a showing window of the type (and title, when given). */
    protected static <T extends Window> T await(Class<T> type, String title) throws InterruptedException {
        // Polls up to 200 times with 100 ms between rounds, about 20 seconds in all, then fails
        // with the type's simple name and the title.
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                // A non-null title casts the matched window to java.awt.Dialog, so a title may
                // only be given for dialog types.
                if (type.isInstance(window) && window.isShowing()
                        && (title == null || title.equals(((java.awt.Dialog) window).getTitle()))) {
                    return type.cast(window);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " " + title);
    }

    /** The text of the error message that the Designer shows, then closes it. */
    protected static String errorMessage() throws Exception {
        // Reads the message of the first JOptionPane inside the dialog titled Error;
        // String.valueOf turns a null message into the text null.
        final JDialog dialog = await(JDialog.class, "Error");
        final JOptionPane pane = find(dialog, JOptionPane.class, null);
        String text = String.valueOf(pane.getMessage());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                dialog.dispose();
            }
        });
        return text;
    }

    protected static void click(Container root, String text) throws Exception {
        final AbstractButton button = find(root, AbstractButton.class, text);
        // invokeAndWait returns only after doClick and its listeners finish, so a button that
        // opens a modal dialog would block the caller here; clickLater covers that case.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    /**
     * Depth-first search in component order that returns the first match, or null when there is
     * none; components inside a match are not visited.
     */
    protected static <T extends Component> T find(Container root, Class<T> type, String text) {
        for (Component child : root.getComponents()) {
            // With a text, each component of the type is cast to AbstractButton and compared by
            // getText, so text may only be given for button types.
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks later, as the button may open a modal dialog. */
    protected static void clickLater(Container root, String text) {
        final AbstractButton button = find(root, AbstractButton.class, text);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    /** Chooses the files in the file chooser dialog of the title; waits until what opened it is done with them. */
    protected static void choose(String title, final File... files) throws Exception {
        final JFileChooser chooser = find(await(JDialog.class, title), JFileChooser.class, null);
        onEdt(() -> {
            chooser.setSelectedFiles(files);
            chooser.approveSelection();
        });
        // An empty step still waits: invokeAndWait returns once the event thread has handled the
        // events queued before it.
        onEdt(() -> {
        });
    }

    protected interface Step {
        void run() throws Exception;
    }

    /**
     * Any Exception from the step is caught on the event thread and rethrown here unchanged; an
     * Error such as a failed assertion reaches the caller as invokeAndWait's
     * InvocationTargetException.
     */
    protected static void onEdt(final Step step) throws Exception {
        final Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                step.run();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /** Selects the row whose first column is the name. */
    protected static void select(final JTable table, final String name) throws Exception {
        onEdt(() -> {
            // setRowSelectionInterval replaces the previous selection, so the last row whose first
            // cell equals the name stays selected; with no match the selection is left as it was.
            for (int row = 0; row < table.getRowCount(); row++) {
                if (name.equals(table.getValueAt(row, 0))) {
                    table.setRowSelectionInterval(row, row);
                }
            }
        });
    }
}
