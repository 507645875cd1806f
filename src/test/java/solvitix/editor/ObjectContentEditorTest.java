/*
 * Opens the seeded HOME object in an ObjectContentEditor taken from an ObjectManager and checks
 * editing as a user sees it. The tests cover dirty markers on tabs, switching between objects,
 * highlighting levels, saving to the server, undo and redo of a replaced selection, cloned views
 * sharing one document, and file import and export. openHome sets the editor and text fields on
 * the event thread, and each test then checks them inside onEdt steps.
 */
package solvitix.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JEditorPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.Test;

import solvitix.ServerFixture;
import solvitix.editor.DocumentSharingContext.Level;
import solvitix.modules.ObjectManager;
import solvitix.project.Session;

import palio.application.gui.CommonFrame;
import palio.server.PalioServer;
import torn.omea.framework.core.std.SimplePool;

public class ObjectContentEditorTest extends ServerFixture {

    private static final SimplePool.Id HOME = new SimplePool.Id("objects", 1L);
    private static final SimplePool.Id CONTACT = new SimplePool.Id("pages", 2L);

    private ObjectContentEditor editor;
    /**
     * The single text component the editor reuses for whichever tab is selected, which is why its
     * text follows the selected tab.
     */
    private JTextComponent text;

    private void openHome() throws Exception {
        startServer(PalioServer.loadSeed());
        final Session session = login("designer", "designer");
        onEdt(() -> {
            ObjectManager manager = new ObjectManager(session);
            editor = manager.getEditor();
            text = editor.getEditor().getTextComponent();
            manager.openObject(HOME);
        });
    }

    @Test
    public void editsSavesAndHighlightsObjectsInTabs() throws Exception {
        openHome();
        onEdt(() -> {
            JTabbedPane tabs = find(editor, JTabbedPane.class, null);
            assertTrue(text.getText().startsWith("<h1>$#(\"home.title\""));
            // Inserting at offset 0 marks HOME modified, and its tab title gains a leading
            // asterisk.
            text.getDocument().insertString(0, "$@nobody <b>", null);
            assertTrue(editor.getEditContext().isItemModified(HOME));
            assertEquals("*Home", tabs.getTitleAt(0));

            editor.getObjectManager().openObject(CONTACT);
            assertEquals(2, tabs.getTabCount());
            assertTrue(text.getText().startsWith("$=(@mail"));
            assertEquals(CONTACT, editor.getNavigator().getSelector().getSelectedItem());
            tabs.setSelectedIndex(0);
            assertTrue(text.getText().startsWith("$@nobody <b><h1>"));
            assertEquals(HOME, editor.getNavigator().getSelector().getSelectedItem());

            EditorStatusLine statusLine = find(editor, EditorStatusLine.class, null);
            statusLine.getHighlightingLevelCombo().setSelectedItem(Level.SEMANTIC);
            // At the SEMANTIC level exactly one highlight is expected, covering offsets 0 to 8,
            // the eight characters of the inserted $@nobody.
            Highlighter.Highlight[] marks = text.getHighlighter().getHighlights();
            assertEquals(1, marks.length);
            assertEquals("$@nobody", text.getText(marks[0].getStartOffset(), marks[0].getEndOffset()));
        });
        // A separate step, so events queued while the first step ran are handled before colors are
        // read.
        onEdt(() -> {
            // Offset 10 is the b of the inserted <b>: offsets 0 to 7 hold $@nobody, 8 is a space
            // and 9 is the <. It is green under SEMANTIC and black once the level is NONE.
            assertEquals(new Color(0x006000), foreground(10));
            EditorStatusLine statusLine = find(editor, EditorStatusLine.class, null);
            statusLine.getHighlightingLevelCombo().setSelectedItem(Level.NONE);
            assertEquals(0, text.getHighlighter().getHighlights().length);
            assertEquals(Color.BLACK, foreground(10));

            editor.getEditContext().saveChanges(HOME);
            assertFalse(editor.getEditContext().isItemModified(HOME));
            assertEquals("Home", find(editor, JTabbedPane.class, null).getTitleAt(0));
        });
        // A second login reads the body back from the server, so the check covers what was stored
        // and not the editor's copy.
        Session again = login("designer", "designer");
        assertTrue(((String) again.palio().context().get(HOME).getAttribute("body")).startsWith("$@nobody <b><h1>"));
    }

    @Test
    public void undoesAndRedoesAReplacedSelection() throws Exception {
        openHome();
        final String[] body = new String[1];
        onEdt(() -> {
            body[0] = text.getText();
            // Selects from Hello up to the space before $@user and replaces that selection with
            // <b>Hi</b>.
            text.select(body[0].indexOf("Hello"), body[0].indexOf(" $@user"));
            text.replaceSelection("<b>Hi</b>");
        });
        // Each undo runs in its own event-thread step, and two of them bring back the original
        // body.
        onEdt(() -> text.getActionMap().get("undo").actionPerformed(null));
        onEdt(() -> text.getActionMap().get("undo").actionPerformed(null));
        onEdt(() -> {
            assertEquals(body[0], text.getText());
            Element root = text.getDocument().getDefaultRootElement();
            // Walks every leaf of every paragraph and checks that each starts where the previous
            // one ended and is not empty, so undo left no gap, overlap or empty leaf in the
            // element tree.
            int end = 0;
            for (int p = 0; p < root.getElementCount(); p++) {
                for (int l = 0; l < root.getElement(p).getElementCount(); l++) {
                    Element leaf = root.getElement(p).getElement(l);
                    assertEquals(end, leaf.getStartOffset());
                    assertTrue(leaf.getEndOffset() > end);
                    end = leaf.getEndOffset();
                }
            }
            // One redo gives the body with Hello removed and nothing inserted, so the replacement
            // is undone and redone as a removal and an insertion.
            text.getActionMap().get("redo").actionPerformed(null);
            assertEquals(body[0].replace("<p>Hello", "<p>"), text.getText());
        });
    }

    @Test
    public void clonesViewsAndMovesContentThroughFiles() throws Exception {
        openHome();
        // The clone appears in a CommonFrame, and its JEditorPane must share the very same
        // Document, so an insert in either pane shows in the other.
        onEdt(() -> editor.cloneView());
        final JEditorPane clone = find(await(CommonFrame.class, null), JEditorPane.class, null);
        onEdt(() -> {
            assertSame(text.getDocument(), clone.getDocument());
            clone.getDocument().insertString(0, "cloned ", null);
            assertTrue(text.getText().startsWith("cloned <h1>"));
        });

        File imported = File.createTempFile("imported", ".html");
        File exported = new File(imported.getPath() + ".out");
        Files.writeString(imported.toPath(), "<p>imported</p>");
        // Import and export open modal file choosers, so they are queued with invokeLater while
        // choose answers the chooser from the test thread.
        SwingUtilities.invokeLater(() -> editor.importContentFromFile());
        choose("Open", imported);
        onEdt(() -> assertEquals("<p>imported</p>", clone.getText()));
        SwingUtilities.invokeLater(() -> editor.exportContentToFile());
        choose("Save", exported);
        onEdt(() -> assertEquals("<p>imported</p>", Files.readString(exported.toPath())));
        imported.delete();
        exported.delete();
    }

    /**
     * Reads the foreground of the character element at the offset; the text component's document
     * must be a StyledDocument.
     */
    private Color foreground(int offset) {
        return StyleConstants.getForeground(((StyledDocument) text.getDocument()).getCharacterElement(offset).getAttributes());
    }
}
