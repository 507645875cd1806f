/*
 * Checks logging in through Session against a test server. It covers a designer's user data and
 * roles, switching to another account in the same session, and a wrong password that leaves the
 * dialog open for another try. It also checks that cancelling leaves no window, and that logins
 * are refused for an old server, a required Designer version above this one, and an unknown
 * instance.
 */
package solvitix.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

import solvitix.ServerFixture;

import palio.application.session.LoginDialog;
import palio.server.PalioServer;
import palio.services.users.DesignerUser;

public class SessionLoginTest extends ServerFixture {

    @Test
    public void designerLogsIn() throws Exception {
        startServer(PalioServer.loadSeed());
        Session session = login("designer", "designer");
        assertTrue(session.isConnected());
        assertTrue(session.getUser() instanceof DesignerUser);
        assertEquals("Dana Designer", session.getUserName());
        assertTrue(session.hasRoles(false, "developer"));
        assertEquals("7.5.0", session.getServerVersion());
        // Closing the session disconnects it, but the same Session can log on again.
        session.closeSession();
        assertFalse(session.isConnected());

        // another account in the same session
        CountDownLatch opened = opened(session);
        // startLogon runs on the Swing thread, so the test can fill in the dialog. The opened
        // latch must then reach zero within 20 seconds, this time for an admin.
        SwingUtilities.invokeLater(() -> session.startLogon(null));
        LoginDialog dialog = await(LoginDialog.class, null);
        dialog.setLogin("admin");
        dialog.setPassword("admin");
        click(dialog, "OK");
        assertTrue(opened.await(20, TimeUnit.SECONDS));
        assertTrue(session.isAdminUser());
    }

    @Test
    public void adminLogsIn() throws Exception {
        startServer(PalioServer.loadSeed());
        Session session = login("admin", "admin");
        assertTrue(session.isAdminUser());
        assertTrue(session.hasRoles(true, "developer"));
    }

    @Test
    public void wrongPasswordIsShownAndTheDialogStaysForAnotherTry() throws Exception {
        startServer(PalioServer.loadSeed());
        Session session = newSession("designer", "wrong", "demo");
        CountDownLatch opened = opened(session);
        // Called from the test thread, startLogon returns while the dialog waits for input.
        session.startLogon(null);
        LoginDialog dialog = await(LoginDialog.class, null);
        click(dialog, "OK");
        assertTrue(errorMessage().contains("Wrong login or password"));
        // After the error, the dialog is still showing and the session stays disconnected.
        assertTrue(dialog.isShowing());
        assertFalse(session.isConnected());

        // The same dialog, given the right password, opens the session.
        dialog.setPassword("designer");
        click(dialog, "OK");
        assertTrue(opened.await(20, TimeUnit.SECONDS));
        assertEquals("designer", session.getLogin());
    }

    @Test
    public void cancelAfterAnErrorLeavesNoWindow() throws Exception {
        startServer(PalioServer.loadSeed());
        newSession("designer", "wrong", "demo").startLogon(null);
        LoginDialog dialog = await(LoginDialog.class, null);
        click(dialog, "OK");
        JDialog error = await(JDialog.class, "Error");
        // The error dialog is modal, so it is closed before the login dialog is cancelled.
        assertTrue(error.isModal());
        click(error, "OK");
        click(dialog, "Cancel");
        // After a short pause, no window may still be displayable.
        Thread.sleep(500);
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                assertFalse(window.isDisplayable());
            }
        });
    }

    @Test
    public void refusals() throws Exception {
        Properties seed = PalioServer.loadSeed();
        // A server version below 7.4.0 is refused. That server is stopped before the next one
        // starts with a fresh seed.
        seed.setProperty("version.PALIO", "7.3.9");
        startServer(seed);
        assertTrue(failedLogin("demo").contains("Palio 7.4.0 or newer"));
        server.stop();

        seed = PalioServer.loadSeed();
        seed.setProperty("version.REQUIRED_DESIGNER", "2.0");
        startServer(seed);
        assertTrue(failedLogin("demo").contains("Designer 2.0 or newer"));
        // The same server also refuses an unknown instance name.
        assertTrue(failedLogin("other").contains("Unknown instance other"));
    }

    /**
     * Runs a login that must fail and returns its error message. The dialog is disposed so that
     * the next attempt waits for a new one.
     */
    private String failedLogin(String instance) throws Exception {
        Session session = newSession("designer", "designer", instance);
        session.startLogon(null);
        LoginDialog dialog = await(LoginDialog.class, null);
        click(dialog, "OK");
        String error = errorMessage();
        assertFalse(session.isConnected());
        dialog.dispose();
        return error;
    }
}
