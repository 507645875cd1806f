/*
 * Works through the Global parameters dialog, opened from the first item of the main frame's first
 * menu. A parameter is created, renamed and edited, and deleted through form frames. Each step is
 * checked in the dialog's table and, through a second session that reloads, on the server. A New
 * without a name is refused with an error, the form stays open, and the server still holds 3
 * globals, the count before the test's changes. submit() fills and confirms a form, closed() waits
 * for it to go, value() reads a cell by name, and stored() reads the server's copy.
 */
package solvitix.types.palio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import solvitix.ServerFixture;
import solvitix.main.MainFrame;
import solvitix.project.Session;

import palio.application.gui.StandardFormFrame;
import palio.server.PalioServer;
import torn.omea.framework.core.ObjectContext;

public class GlobalsTest extends ServerFixture {

    /**
     * This is a second login as the same user, used only to read what the server stored, apart
     * from the dialog's own session.
     */
    private Session other;

    @Test
    public void globalParametersAreCreatedEditedRenamedAndDeleted() throws Exception {
        startServer(PalioServer.loadSeed());
        final Session session = login("designer", "designer");
        other = login("designer", "designer");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                MainFrame.getFrame(session).getJMenuBar().getMenu(0).getItem(0).doClick();
            }
        });
        JDialog window = await(JDialog.class, "Global parameters");
        JTable table = find(window, JTable.class, null);
        // The timeout rows below show that column 1 holds the value and column 3 the description;
        // column 0 holds the name that value() matches on.
        assertEquals("Demo site", value(table, "site-title", 1));
        assertEquals("Palio site", value(table, "site-title", 2));
        assertEquals("Title of the site's pages", value(table, "site-title", 3));

        // The form must close within the wait that closed() allows; a form still showing fails the
        // test.
        closed(submit(window, "New", "New global parameter",
                "name", "timeout", "value", "30", "default_value", "10", "description", "Seconds to wait"));
        // The table is read only after Refresh is pressed.
        click(window, "Refresh");
        assertEquals("30", value(table, "timeout", 1));
        assertEquals("30", stored("timeout", "value"));

        select(table, "timeout");
        // Only the name and value are changed, and the description and default value survive the
        // rename, as the next asserts show.
        closed(submit(window, "Edit", "Edit global parameter", "name", "wait", "value", "60"));
        // Column 0 no longer holds the old name, so value() gives null.
        assertNull(value(table, "timeout", 0));
        assertEquals("60", value(table, "wait", 1));
        assertEquals("Seconds to wait", value(table, "wait", 3));
        // The old name no longer has an object on the server, so stored() gives null instead of an
        // attribute.
        assertNull(stored("timeout", "value"));
        assertEquals("10", stored("wait", "default_value"));

        select(table, "wait");
        click(window, "Delete");
        assertNull(value(table, "wait", 0));
        assertNull(stored("wait", "value"));

        // The form is not passed to closed() here, because it stays open after the error.
        StandardFormFrame unnamed = submit(window, "New", "New global parameter", "value", "x");
        assertTrue(errorMessage().contains("Name: a value is required."));
        assertTrue(unnamed.isShowing());
        // The reload makes the count come from the server rather than the second session's cached
        // objects.
        other.palio().context().reload("globals");
        assertEquals(3, other.palio().context().getObjects("globals").size());
    }

    /** Opens a form frame with the button, fills its fields (id, value, ...) and presses OK. */
    private static StandardFormFrame submit(Container window, String button, String title, final String... fields)
            throws Exception {
        // The form frame is found by its title once the button's click has opened it.
        clickLater(window, button);
        final StandardFormFrame frame = await(StandardFormFrame.class, title);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The fields are read in pairs, a name at each even index and its value after it.
                // An odd count runs past the end of the array.
                for (int i = 0; i < fields.length; i += 2) {
                    frame.getForm().setField(fields[i], fields[i + 1]);
                }
            }
        });
        // OK is pressed later, so this returns before the form is handled. Callers check the
        // outcome with closed() or with the error message.
        clickLater(frame, "OK");
        return frame;
    }

    private static void closed(Window window) throws InterruptedException {
        // The loop polls at most 100 times, 100 ms apart, so a form gets about 10 seconds to
        // close.
        for (int i = 0; i < 100 && window.isShowing(); i++) {
            Thread.sleep(100);
        }
        assertFalse(window.isShowing());
    }

    /**
     * The first row whose column 0 equals the name supplies the result. The result is null when no
     * row matches, or when that cell itself is null.
     */
    private static Object value(JTable table, String name, int column) {
        for (int row = 0; row < table.getRowCount(); row++) {
            if (name.equals(table.getValueAt(row, 0))) {
                return table.getValueAt(row, column);
            }
        }
        return null;
    }

    /** An attribute of a global parameter as the server has it (read by another session); null when there is none. */
    private Object stored(String name, String attribute) throws Exception {
        ObjectContext context = other.palio().context();
        // The reload is needed before each read, because the other session would otherwise keep
        // the values it saw before the dialog's change.
        context.reload("globals");
        PalioType globals = new PalioType(other.palio(), "globals");
        // Membership in the whole pool is checked first, so a deleted or renamed parameter gives
        // null and context.get is never asked for an absent id.
        return globals.all().getObjects().contains(globals.pool().getObjectId(name))
                ? context.get(globals.pool().getObjectId(name)).getAttribute(attribute) : null;
    }
}
