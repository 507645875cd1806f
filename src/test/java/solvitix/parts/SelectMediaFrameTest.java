/*
 * Exercises SelectMediaFrame, the media picker opened by the first insert-part action while object
 * 2 is open in an ObjectManager, against a seeded server. The first test edits a media item's
 * fields and its text in a chosen charset, moves its content to and from files, and inserts three
 * media into the code. The second covers the tree filter and uploading files into a folder. open
 * sets up the server and manager once per test and opens a new frame on every call. stored and
 * content reload a pool first, so they read what the server saved.
 */
package solvitix.parts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Container;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.Test;

import solvitix.ServerFixture;
import solvitix.modules.ObjectManager;
import solvitix.project.Session;

import palio.application.util.Utils;
import palio.server.PalioServer;
import torn.gui.form.StandardForm;
import torn.omea.framework.core.ObjectContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;

public class SelectMediaFrameTest extends ServerFixture {

    /**
     * The text holds a character outside ASCII, so the stored bytes depend on the charset chosen.
     */
    private static final String CSS = "h1 { content: \"\u017c\"; }";

    private ObjectContext context;
    private ObjectManager manager;

    /** Opens the frame from the code editor's insert action, with the footer object open. */
    private SelectMediaFrame open() throws Exception {
        // Only the first call in a test sets up; later calls reuse the server and manager.
        if (manager == null) {
            Properties seed = PalioServer.loadSeed();
            // an image of unknown size and a document, beside the logo
            seed.setProperty("pool.mime-types.9.name", "application/pdf");
            // Keys 8 and 9 both go into folder type 4, with MIME types 1 and the added 9. Each
            // takes its content from the media-contents row of the same key.
            for (long key = 8; key < 10; key++) {
                seed.setProperty("pool.media." + key + ".name", key == 8 ? "Blank" : "Manual");
                seed.setProperty("pool.media." + key + ".fileName", key + ".bin");
                seed.setProperty("pool.media." + key + ".type", "4");
                seed.setProperty("pool.media." + key + ".mimeType", key == 8 ? "1" : "9");
                seed.setProperty("pool.media." + key + ".content", "" + key);
                seed.setProperty("pool.media-contents." + key + ".content", "AAEC");
            }
            startServer(seed);
            final Session session = login("designer", "designer");
            context = session.palio().context();
            onEdt(() -> {
                manager = new ObjectManager(session);
                manager.openObject(new SimplePool.Id("objects", 2L));
            });
        }
        // invokeLater leaves the test thread free to wait for the frame the action shows.
        SwingUtilities.invokeLater(() -> manager.getInsertPartActions()[0].actionPerformed(null));
        return await(SelectMediaFrame.class, null);
    }

    @Test
    public void mediaAreEditedMovedThroughFilesAndInsertedIntoTheCode() throws Exception {
        final SelectMediaFrame frame = open();
        final StandardForm form = find(frame, StandardForm.class, null);
        onEdt(() -> folder(frame, 5L));
        select(find(frame, JTable.class, null), "Style");
        onEdt(() -> {
            // The size field holds a BigInteger, and component 13 shows it formatted as 54 B.
            assertEquals(BigInteger.valueOf(54), form.getField("docSize"));
            assertEquals("54 B", ((JTextField) form.getComponent(13)).getText());
            form.setField("name", "Site style");
        });
        click(frame, "Save");
        assertEquals("Site style", stored("media", 2L).getAttribute("name"));
        onEdt(() -> form.setField("name", null));
        // The click does not wait, because this save ends in an error message.
        clickLater(frame, "Save");
        assertEquals("Name: a value is required.", errorMessage());

        final JEditorPane text = find(frame, JEditorPane.class, null);
        // Three parents up from the text pane sits the container with the charset box and its own
        // Save button.
        final Container viewer = text.getParent().getParent().getParent();
        onEdt(() -> find(frame, JTabbedPane.class, null).setSelectedIndex(1));
        onEdt(() -> {
            StyledDocument css = (StyledDocument) text.getDocument();
            // The text around #336 is not black, so the CSS is highlighted.
            assertNotEquals(Color.BLACK, StyleConstants.getForeground(css.getCharacterElement(text.getText().indexOf("#336")).getAttributes()));
            text.setText(CSS);
            find(viewer, JComboBox.class, null).setSelectedItem("ISO8859_2");
        });
        click(viewer, "Save");
        // The server holds the CSS encoded in ISO8859_2, and a refresh decodes it back to the same
        // text.
        assertArrayEquals(CSS.getBytes("ISO8859_2"), content(2L));
        onEdt(() -> {
            frame.refresh();
            assertEquals(CSS, text.getText());
        });

        File put = File.createTempFile("put", ".css");
        File got = new File(put.getPath() + ".out");
        Files.writeString(put.toPath(), "p { }");
        // Put replaces the content with the chosen file's bytes and takes its name as fileName.
        // Get writes the content out to the chosen file.
        clickLater(frame, "Put");
        choose("Open", put);
        assertArrayEquals("p { }".getBytes(), content(2L));
        assertEquals(put.getName(), stored("media", 2L).getAttribute("fileName"));
        clickLater(frame, "Get");
        choose("Save", got);
        assertEquals("p { }", Files.readString(got.toPath()));
        put.delete();
        got.delete();

        onEdt(() -> folder(frame, 4L));
        select(find(frame, JTable.class, null), "Manual");
        onEdt(() -> assertEquals("", text.getText()));
        onEdt(() -> find(frame, JTabbedPane.class, null).setSelectedIndex(0));
        select(find(frame, JTable.class, null), "Logo");
        click(frame, "Select");
        // Select closes the frame, so each later insert needs a fresh open.
        assertFalse(frame.isDisplayable());
        final SelectMediaFrame again = open();
        onEdt(() -> folder(again, 5L));
        select(find(again, JTable.class, null), "Menu");
        click(again, "Select");
        final SelectMediaFrame third = open();
        onEdt(() -> folder(third, 4L));
        select(find(third, JTable.class, null), "Blank");
        click(third, "Select");
        // The three inserts appear in selection order, before the footer body. The logo becomes an
        // img with its 16 by 16 size, the script becomes its file name, and the image of unknown
        // size becomes an img without width or height.
        onEdt(() -> assertTrue(manager.getEditor().getEditor().getTextComponent().getText().startsWith(
                "<img src=\"logo.png\" alt=\"Logo\" width=\"16\" height=\"16\">menu.js<img src=\"8.bin\" alt=\"Blank\"><footer>")));
    }

    @Test
    public void filesAreUploadedIntoTheChosenFolder() throws Exception {
        final SelectMediaFrame frame = open();
        final JToggleButton filter = filter(frame);
        onEdt(() -> {
            if (!filter.isSelected()) {
                filter.doClick();
            }
            // With the filter on, folder 2 is hidden; turning it off shows it again.
            assertFalse(folder(frame, 2L));
            filter.doClick();
            assertTrue(folder(frame, 2L));
        });
        click(frame, "Close");
        final SelectMediaFrame again = open();
        assertFalse(filter(again).isSelected());
        onEdt(() -> filter(again).doClick());
        clickLater(again, "New");
        // New without a chosen folder is refused.
        assertEquals("Choose the folder to upload into.", errorMessage());

        File a = File.createTempFile("first", ".css");
        File b = File.createTempFile("second", ".js");
        Files.writeString(a.toPath(), "a { }");
        onEdt(() -> folder(again, 5L));
        clickLater(again, "New");
        choose("Open", a, b);
        click(await(JDialog.class, "Question"), "Yes");
        JTable table = find(again, JTable.class, null);
        // Polls for up to ten seconds until the two uploads join the two rows already in folder 5.
        for (int i = 0; i < 100 && table.getRowCount() < 4; i++) {
            Thread.sleep(100);
        }
        assertEquals(4, table.getRowCount());
        OmeaObject uploaded = media(a.getName());
        assertEquals(a.getName(), uploaded.getAttribute("fileName"));
        // The uploaded media have noChecksum set, and the .css and .js files get CSS and
        // JavaScript MIME types.
        assertEquals(Boolean.TRUE, uploaded.getAttribute("noChecksum"));
        assertEquals("text/css", Utils.getMIMEType(context, uploaded));
        assertArrayEquals("a { }".getBytes(), content(((SimplePool.Id) uploaded.getId()).getKey()));
        assertEquals("text/javascript", Utils.getMIMEType(context, media(b.getName())));
        a.delete();
        b.delete();
    }

    private static JToggleButton filter(SelectMediaFrame frame) {
        // The filter is the first toggle button in the top component of the split pane that holds
        // the tree.
        JTree tree = find(frame, JTree.class, null);
        return find((Container) ((JSplitPane) SwingUtilities.getAncestorOfClass(JSplitPane.class, tree)).getTopComponent(),
                JToggleButton.class, null);
    }

    /** Chooses the folder of the key in the tree, all expanded; whether the tree has it. */
    private static boolean folder(SelectMediaFrame frame, long key) {
        JTree tree = find(frame, JTree.class, null);
        // Rows are expanded during the walk, and getRowCount is read again on each turn, so
        // children of expanded rows are visited too. Tree nodes are compared as ids in the types
        // pool.
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
            if (tree.getPathForRow(row).getLastPathComponent().equals(new SimplePool.Id("types", key))) {
                tree.setSelectionRow(row);
                return true;
            }
        }
        return false;
    }

    /** An object as the server has it. */
    private OmeaObject stored(String pool, Object key) throws Exception {
        context.reload(pool);
        return context.get(new SimplePool.Id(pool, key));
    }

    private byte[] content(Object key) throws Exception {
        return (byte[]) stored("media-contents", key).getAttribute("content");
    }

    /** The media uploaded into the scripts folder from the file. */
    private OmeaObject media(String file) throws Exception {
        context.reload("media");
        // Matched by code: the scripts folder's prefix followed by the file name.
        for (OmeaObjectId id : context.getObjects("media")) {
            if (("site.media.scripts." + file).equals(context.get(id).getAttribute("code"))) {
                return context.get(id);
            }
        }
        throw new AssertionError(file);
    }
}
