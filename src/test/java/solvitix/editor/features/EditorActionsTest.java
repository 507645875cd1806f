/*
 * Drives the editor's named actions, taken from the text component's action map, on the seeded
 * HOME object. Actions that open a dialog are queued with run, which leaves the test thread free
 * to answer them through answer. answer fills the JOptionPane's fields and clicks a button.
 * Actions that only edit text are called directly with act inside one event-thread step.
 */
package solvitix.editor.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.junit.Test;

import solvitix.ServerFixture;
import solvitix.editor.DocumentSharingContext.WebLanguage;
import solvitix.editor.EditorStatusLine;
import solvitix.modules.ObjectManager;
import solvitix.project.Session;

import palio.application.util.MenuCapable;
import palio.server.PalioServer;
import torn.omea.framework.core.std.SimplePool;

public class EditorActionsTest extends ServerFixture {

    private ObjectManager manager;
    private JTextComponent text;

    private void openHome() throws Exception {
        startServer(PalioServer.loadSeed());
        final Session session = login("designer", "designer");
        SwingUtilities.invokeAndWait(() -> {
            manager = new ObjectManager(session);
            text = manager.getEditor().getEditor().getTextComponent();
            manager.openObject(new SimplePool.Id("objects", 1L));
        });
    }

    @Test
    public void findsReplacesAndGoesToLines() throws Exception {
        openHome();
        run("find-text");
        answer("Find", "OK", "user");
        run("find-next");
        // After the search for user, the selection starts two characters past the index of $@user,
        // at its u.
        SwingUtilities.invokeAndWait(
                () -> assertEquals(text.getText().indexOf("$@user") + 2, text.getSelectionStart()));
        run("find-text");
        answer("Find", "OK", "nobody");
        // A search that finds nothing shows a message dialog also titled Find; answering it with
        // no fields returns its message.
        assertEquals("The text \"nobody\" is not found.", answer("Find", "OK"));

        run("search-and-replace");
        answer("Find and replace", "Replace all", "Hello", "Hi");
        assertEquals("Occurrences replaced: 1", answer("Find and replace", "OK"));
        run("go-to-line");
        answer("Go to line", "OK", "3");
        run("go-to-line");
        answer("Go to line", "OK", "9");
        assertEquals("There is no line 9: the text has lines 1 to 4.", answer("Go to line", "OK"));
        SwingUtilities.invokeAndWait(() -> {
            assertEquals(text.getText().indexOf("<p>Hi $@user"), text.getCaretPosition());
            assertNull(text.getActionMap().get(text.getInputMap().get(KeyStroke.getKeyStroke("ctrl H"))));
        });
    }

    @Test
    public void editsLinesCommentsTokensAndShowsToolTips() throws Exception {
        openHome();
        SwingUtilities.invokeAndWait(() -> {
            String home = text.getText();
            // With the caret on the $=( line, shift-line-right adds a tab at that line's start and
            // shift-line-left removes it; comment wraps the line in an HTML comment and a second
            // comment removes it again.
            text.setCaretPosition(home.indexOf("$=("));
            act("shift-line-right");
            assertTrue(text.getText().contains("\n\t$=("));
            act("shift-line-left");
            act("comment");
            assertTrue(text.getText().startsWith("<h1>$#(\"home.title\", \"site\")</h1>\n<!--$=(@user"));
            act("comment");
            assertEquals(home, text.getText());

            EditorStatusLine statusLine = (EditorStatusLine) find(manager, EditorStatusLine.class, null);
            statusLine.getHighlightingTypeCombo().setSelectedItem(WebLanguage.JAVA_SCRIPT);
            text.select(home.indexOf("Hello"), home.indexOf(" $@user"));
            act("commentBlock");
            assertTrue(text.getText().contains("<p>/*Hello*/ $@user"));
            act("commentBlock");
            MenuCapable conversions = (MenuCapable) text.getClientProperty("html-text-conversion-menu");
            JMenu html = (JMenu) conversions.createMenuElement();
            // The conversion menu's first item escapes the selected <h1> into entities, and its
            // second item turns them back.
            text.select(0, 4);
            html.getItem(0).doClick();
            assertTrue(text.getText().startsWith("&lt;h1&gt;$#("));
            html.getItem(1).doClick();
            assertEquals(home, text.getText());

            // From the first ( the caret jumps to the matching ), which sits just before </h1>.
            text.setCaretPosition(home.indexOf('('));
            act("jump-to-related-token");
            assertEquals(home.indexOf(")</h1>"), text.getCaretPosition());

            text.setSize(800, 400);
            assertEquals("Function getUser of the module session", toolTip(home.indexOf("session.") + 2));
            assertEquals("$=(@user, $session.getUser())", toolTip(home.indexOf("$@user") + 3));
        });
    }

    /**
     * Aims one pixel right and two pixels below the top left of the character's bounds, so the
     * mouse point falls inside that character; this needs the size set earlier so the view has a
     * layout.
     */
    private String toolTip(int offset) {
        try {
            Point point = text.modelToView2D(offset).getBounds().getLocation();
            return text.getToolTipText(new MouseEvent(text, 0, 0, 0, point.x + 1, point.y + 2, 0, false));
        } catch (BadLocationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Calls the action on the current thread, so callers must already be on the event thread.
     */
    private void act(String name) {
        text.getActionMap().get(name).actionPerformed(null);
    }

    /**
     * Queued instead of run at once, because an action that shows a modal dialog would block the
     * test thread until the dialog closed.
     */
    private void run(String name) {
        SwingUtilities.invokeLater(() -> act(name));
    }

    /** Types the answers into the text fields of the dialog, clicks the button; gives the dialog's message. */
    private static Object answer(String title, String button, String... answers) throws Exception {
        final JOptionPane pane = find(await(JDialog.class, title), JOptionPane.class, null);
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < answers.length; i++) {
                (pane.getMessage() instanceof Object[] ? (JTextField) ((Object[]) pane.getMessage())[2 * i + 1]
                        : find(pane, JTextField.class, null)).setText(answers[i]);
            }
        });
        click(pane, button);
        return pane.getMessage();
    }
}
