/*
 * Drives the editor's refactoring features against a running server, on the seeded object whose
 * body is BODY. Each test sets a selection with start, types the name into the feature's dialog
 * with answer, then checks the text. undone also requires that one undo restores BODY, so each
 * refactoring must land as a single undoable edit. The refusal cases read the error message
 * instead. The last test computes screen points to check where browsing to a called object is
 * possible.
 */
package solvitix.editor.features.refactoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.PlainDocument;

import org.junit.Before;
import org.junit.Test;

import solvitix.ServerFixture;
import solvitix.editor.features.BrowseSymbolAtCursor;
import solvitix.editor.features.UndoRedoFeature;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.project.Session;

import palio.server.PalioServer;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.prefs.Preferences;
import torn.util.Disposables;

public class RefactorFeaturesTest extends ServerFixture {

    private static final String BODY = "<h1>$#(\"home.title\", \"site\")</h1>\n$=(@user, $session.getUser())\n"
            + "<p>Hello $@user</p>\n$*footer";
    private static final SimplePool.Id HOME = new SimplePool.Id("objects", 1L);

    private final SemanticAnalyzer analyzer = new SemanticAnalyzer();
    private final RefactorManager manager = new RefactorManager();
    private final JEditorPane editor = new JEditorPane();
    private Session session;
    private UndoRedoFeature undoRedo;

    @Before
    public void editHome() throws Exception {
        startServer(PalioServer.loadSeed());
        session = login("designer", "designer");
        editor.putClientProperty("content", HOME);
        // The editor text comes from the object's body attribute. Registering the document lets
        // the analyzer keep a model of it as the features edit it.
        editor.setText((String) session.palio().context().get(HOME).getAttribute("body"));
        analyzer.registerDocument(HOME, editor.getDocument());
        undoRedo = new UndoRedoFeature(editor, Preferences.getGlobalInstance().node("/gui/editor/misc"), new Disposables());
        assertEquals(BODY, editor.getText());
    }

    @Test
    public void renameLocal() throws Exception {
        // The caret sits just after the @ of the read in the paragraph, with nothing selected.
        // Both the read and the assignment must change.
        start(new RenameRefactorFeature(editor, session, analyzer, undoRedo, manager), "@user</p>", 1, 0);
        answer("Rename local variable", "visitor");
        assertEquals(BODY.replace("@user", "@visitor"), undone());
    }

    @Test
    public void undoFollowsTheEditorsDocument() throws Exception {
        // setDocument swaps in a new document, and undoing the insert of x leaves it empty. So
        // undo follows the editor's current document.
        SwingUtilities.invokeAndWait(() -> {
            editor.setDocument(new PlainDocument());
            editor.setText("x");
            undoRedo.undoAction.actionPerformed(null);
        });
        assertEquals("", text());
    }

    @Test
    public void extractLocal() throws Exception {
        // The 12 selected characters are exactly the quoted key, the first argument of $#. The
        // assignment goes right before the call, and the argument becomes a read of @key.
        start(new ExtractLocalVariableRefactorFeature(editor, session, analyzer, undoRedo, manager), "\"home", 0, 12);
        answer("Extract local variable", "key");
        assertEquals(BODY.replace("$#(\"home.title\"", "$=(@key, \"home.title\")$#($@key"), undone());
    }

    @Test
    public void inlineLocal() throws Exception {
        // The caret is three characters past the @ of the assignment, inside the name. Inlining
        // asks for no name, so no dialog is answered.
        start(new InlineLocalVariableRefactorFeature(editor, session, analyzer, undoRedo, manager), "@user,", 3, 0);
        // The assignment goes, but its line break stays, and the read takes the assigned
        // expression.
        assertEquals(BODY.replace("$=(@user, $session.getUser())", "").replace("$@user", "$session.getUser()"),
                undone());
    }

    @Test
    public void extractObject() throws Exception {
        // The 19 characters cover the whole paragraph, which becomes a call of the new object.
        start(new ExtractObjectRefactorFeature(editor, session, analyzer, undoRedo, manager), "<p>", 0, 19);
        answer("Extract object", "greeting");
        assertEquals(BODY.replace("<p>Hello $@user</p>", "$*greeting"), undone());
        // A second login reads the server's state, so the new object must already be saved. It
        // must hold the cut text and share both type references of home.
        Session other = login("designer", "designer");
        OmeaObject home = other.palio().context().get(HOME);
        OmeaObject greeting = other.palio().context().get(BrowseSymbolAtCursor.findObject(other.palio(), "greeting"));
        assertEquals("<p>Hello $@user</p>", greeting.getAttribute("body"));
        assertEquals("greeting", greeting.getAttribute("name"));
        assertEquals(home.getReference("type"), greeting.getReference("type"));
        assertEquals(home.getReference("object-type"), greeting.getReference("object-type"));
    }

    @Test
    public void refusals() throws Exception {
        start(new RenameRefactorFeature(editor, session, analyzer, undoRedo, manager), "@user,", 1, 0);
        answer("Rename local variable", "1x");
        assertEquals("1x is not a valid name.", errorMessage());
        // The prepended text adds a read of @nobody, which is never assigned, and a second
        // assignment of @user that now comes first in the text.
        editor.getDocument().insertString(0, "$@nobody $=(@user, 2)", null);
        start(new InlineLocalVariableRefactorFeature(editor, session, analyzer, undoRedo, manager), "nobody", 0, 0);
        assertEquals("The variable @nobody is never assigned.", errorMessage());
        start(new InlineLocalVariableRefactorFeature(editor, session, analyzer, undoRedo, manager), "@user", 1, 0);
        assertEquals("The variable @user is assigned more than once.", errorMessage());
        start(new ExtractLocalVariableRefactorFeature(editor, session, analyzer, undoRedo, manager), "<h1>", 0, 4);
        assertEquals("Select an argument of a call to extract it.", errorMessage());
        start(new ExtractObjectRefactorFeature(editor, session, analyzer, undoRedo, manager), "<h1>", 0, 4);
        answer("Extract object", "footer");
        assertEquals("An object with the code footer exists already.", errorMessage());
        // None of the refusals changed the document.
        assertEquals("$@nobody $=(@user, 2)" + BODY, text());
    }

    @Test
    public void browseOpensTheCalledObject() throws Exception {
        final List<String> browsed = new ArrayList<>();
        final BrowseSymbolAtCursor browse = new BrowseSymbolAtCursor(editor, code -> browsed.add(code), analyzer, false);
        // Three characters into $*footer falls inside the object's code.
        final int call = BODY.indexOf("$*footer") + 3;
        final boolean[] possible = new boolean[2];
        SwingUtilities.invokeAndWait(() -> {
            // The editor must be showing for getLocationOnScreen in onScreen to work.
            JFrame frame = new JFrame();
            frame.add(editor);
            frame.pack();
            frame.setVisible(true);
            possible[0] = browse.isPossible(onScreen(call));
            possible[1] = browse.isPossible(onScreen(2));
            // At offset 2, inside <h1>, the action opens nothing, so the list holds footer exactly
            // once.
            editor.setCaretPosition(2);
            browse.actionPerformed(null);
            editor.setCaretPosition(call);
            browse.actionPerformed(null);
        });
        assertTrue(possible[0]);
        assertFalse(possible[1]);
        assertEquals(List.of("footer"), browsed);
    }

    /**
     * The point lies one pixel right of the character's left edge, at its vertical centre, shifted
     * by the editor's screen location. Checked exceptions are wrapped because the callers run
     * inside a Runnable.
     */
    private Point onScreen(int offset) {
        try {
            Rectangle2D character = editor.modelToView2D(offset);
            Point point = editor.getLocationOnScreen();
            point.translate((int) character.getX() + 1, (int) character.getCenterY());
            return point;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the refactoring with the selection that begins at the shift from the text found. */
    private void start(final RefactorFeature feature, String at, int shift, int length) throws Exception {
        // The offset is looked up in the live text, so it allows for text inserted earlier in the
        // same test.
        final int start = text().indexOf(at) + shift;
        // invokeLater leaves the test thread free to answer the dialog, or read the error, that
        // the feature shows.
        SwingUtilities.invokeLater(() -> {
            editor.select(start, start + length);
            feature.start();
        });
    }

    /**
     * Types the name into the dialog's first text field on the Swing thread, then confirms with
     * OK.
     */
    private static void answer(String title, final String name) throws Exception {
        JDialog dialog = await(JDialog.class, title);
        final JTextField field = find(dialog, JTextField.class, null);
        SwingUtilities.invokeAndWait(() -> field.setText(name));
        click(dialog, "OK");
    }

    /** The refactored text, checked to come back with one undo. */
    private String undone() throws Exception {
        String text = text();
        SwingUtilities.invokeAndWait(() -> undoRedo.undoAction.actionPerformed(null));
        assertEquals(BODY, text());
        return text;
    }

    private String text() throws Exception {
        final String[] text = new String[1];
        SwingUtilities.invokeAndWait(() -> text[0] = editor.getText());
        return text[0];
    }
}
