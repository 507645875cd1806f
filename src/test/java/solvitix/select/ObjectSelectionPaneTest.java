/*
 * Drives the object selection dialog against the seeded server, doing all Swing work on the event
 * thread. open() builds the pane once per test, starting the server and logging in on that first
 * call, and then shows it with a filter without waiting. It then awaits the dialog titled Jump.
 * after() runs an action and reads the list back as object titles; search() and key() build on it
 * to type a query or press a key in the text field. The tests check the order of matches and
 * selection by keyboard and by double click.
 */
package solvitix.select;

import static org.junit.Assert.assertEquals;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

import solvitix.ServerFixture;
import solvitix.types.palio.PalioEnvironment;
import solvitix.types.palio.PalioType;

import palio.server.PalioServer;
import torn.omea.framework.core.OmeaObjectId;

public class ObjectSelectionPaneTest extends ServerFixture {

    private PalioEnvironment palio;
    private ObjectSelectionPane pane;
    /**
     * Every object chosen in the dialog is added here, and the list is never cleared, so a later
     * selection in the same test is appended to earlier ones.
     */
    private final List<Object> selected = new ArrayList<Object>();

    /** Opens the pane over the seeded objects with the filter, the way a menu item does. */
    private void open(final String filter) throws Exception {
        // Only the first call of a test instance starts the server and builds the pane; later
        // calls show the same pane again with a new filter.
        if (pane == null) {
            startServer(PalioServer.loadSeed());
            palio = login("designer", "designer").palio();
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    pane = new ObjectSelectionPane(new PalioType(palio, "objects"), new PalioType(palio, "pages"),
                            palio.media, new PalioType(palio, "privileges"));
                }
            });
        }
        // The show is queued rather than waited for, so the test thread is free to await the
        // dialog itself.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                pane.configureAndShow(null, "Jump", selected::add, filter);
            }
        });
        await(JDialog.class, "Jump");
    }

    /** Runs the task on the Swing thread, then gives the codes the list shows. */
    private List<Object> after(Runnable task) throws Exception {
        // The task finishes before the list is read. The read runs in a second event so anything
        // the task queued with invokeLater runs first.
        SwingUtilities.invokeAndWait(task);
        final List<Object> codes = new ArrayList<Object>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JList<?> list = find(pane, JList.class, null);
                for (int i = 0; i < list.getModel().getSize(); i++) {
                    // Each element is taken as an object id and turned into its title through the
                    // cached presentation. The test therefore compares codes such as "shop.cart"
                    // rather than ids.
                    codes.add(palio.cachedGlobalPresentationForList().getTitle((OmeaObjectId) list.getModel().getElementAt(i)));
                }
            }
        });
        return codes;
    }

    private List<Object> search(final String text) throws Exception {
        return after(new Runnable() {
            public void run() {
                find(pane, JTextField.class, null).setText(text);
                pane.search();
            }
        });
    }

    private void key(final int code) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JTextField input = find(pane, JTextField.class, null);
                input.dispatchEvent(new KeyEvent(input, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code,
                        KeyEvent.CHAR_UNDEFINED));
            }
        });
    }

    @Test
    public void findsByCodeIdAndPatternsWholeCodeAndNameFitsFirst() throws Exception {
        open(null);
        // Both the exact code and the longer codes containing it match "shop.cart", with the exact
        // one first. "4" matches scripts.clock, so ids are searched too.
        assertEquals(Arrays.asList("shop.cart", "shop.CartSummary", "old.shop.cart"), search("shop.cart"));
        assertEquals(Arrays.asList("scripts.clock"), search("4"));
        // With the sh*.ca pattern, shop.CartSummary comes ahead of shop.cart, unlike the plain
        // search above.
        assertEquals(Arrays.asList("shop.CartSummary", "shop.cart", "old.shop.cart"), search("sh*.ca"));
        assertEquals(Arrays.asList("shop.CartSummary"), search("CS"));
        assertEquals(Arrays.asList("shop.CartSummary"), search("sh?p.*S"));
        // A lone "[" gives an empty list rather than an error from the search.
        assertEquals(Arrays.asList(), search("["));

        // After the sh*.ca search, the first toggle button found, clicked once, narrows the list
        // to old.shop.cart alone.
        search("sh*.ca");
        assertEquals(Arrays.asList("old.shop.cart"), after(new Runnable() {
            public void run() {
                find(pane, JToggleButton.class, null).doClick();
            }
        }));
    }

    @Test
    public void keysAndDoubleClickSelect() throws Exception {
        open("sh*.ca");
        // With sh*.ca the list reads shop.CartSummary, shop.cart, old.shop.cart, and the double
        // click below shows shop.CartSummary is id 6. So DOWN moves from the first entry to
        // shop.cart, id 5, and ENTER picks it.
        key(KeyEvent.VK_DOWN);
        key(KeyEvent.VK_ENTER);
        assertEquals(Arrays.asList(palio.pool("objects").getObjectId(5L)), selected);

        open("CS");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JList<?> list = find(pane, JList.class, null);
                Point cell = list.indexToLocation(0);
                // The event is a click with count 2 at 5 px inside the first cell's corner, so it
                // lands on entry 0, shop.CartSummary.
                list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                        cell.x + 5, cell.y + 5, 2, false));
            }
        });
        // The earlier keyboard choice stays in the list, and the double click appends id 6 after
        // it.
        assertEquals(Arrays.asList(palio.pool("objects").getObjectId(5L), palio.pool("objects").getObjectId(6L)), selected);
    }
}
