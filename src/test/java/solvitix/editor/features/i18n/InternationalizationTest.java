/*
 * Drives the Internationalize text dialog of InternationalizationUsingModuleLang against seeded
 * servers. action fills a plain JEditorPane with a seeded object's body, tags it with the object's
 * id, registers its document with a SemanticAnalyzer and wraps both in the action. open queues the
 * action and waits for its dialog; closed waits for the dialog to go away and returns the editor
 * text. The tests cover a new key from a selection, reopening a key under the caret, proposal
 * order with a changed language list and thread cleanup, and the older dialog chosen by the
 * server's version property.
 */
package solvitix.editor.features.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

import solvitix.ServerFixture;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.project.Session;

import palio.server.PalioServer;
import torn.omea.framework.core.OmeaObjectId;

public class InternationalizationTest extends ServerFixture {

    private JEditorPane editor;

    /** An editor holding the object's code, as the code editor shares it with the analyzer. */
    private InternationalizationUsingModuleLang action(Session session, long objectKey) throws Exception {
        editor = new JEditorPane();
        // The id is looked up in the objects pool by key and serves both as the content client
        // property and as the analyzer's document id.
        Object id = session.palio().pool("objects").getObjectId(objectKey);
        editor.setText((String) session.palio().context().get((OmeaObjectId) id).getAttribute("body"));
        editor.putClientProperty("content", id);
        SemanticAnalyzer analyzer = new SemanticAnalyzer();
        analyzer.registerDocument((OmeaObjectId) id, editor.getDocument());
        return new InternationalizationUsingModuleLang(editor, session, analyzer);
    }

    /** Runs the action as a click would and returns its dialog. */
    private JDialog open(final InternationalizationUsingModuleLang action) throws Exception {
        // Queued because the action shows a modal dialog, which would block a caller that waited
        // for it.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                action.actionPerformed(null);
            }
        });
        return await(JDialog.class, "Internationalize text");
    }

    /** The components of exactly that class, in layout order. */
    private static <T extends Component> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : root.getComponents()) {
            // Compares getClass exactly, so subclasses are left out, and does not search inside a
            // component that matched; get(1) is therefore the second such component in depth-first
            // component order.
            if (child.getClass() == type) {
                found.add(type.cast(child));
            } else if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }

    private static void onEdt(Runnable runnable) throws Exception {
        SwingUtilities.invokeAndWait(runnable);
    }

    private String closed(JDialog dialog) throws Exception {
        // Waits up to 100 rounds of 100 ms for the dialog to hide, then fails if it still shows.
        for (int i = 0; i < 100 && dialog.isShowing(); i++) {
            Thread.sleep(100);
        }
        assertTrue(!dialog.isShowing());
        final String[] text = new String[1];
        onEdt(new Runnable() {
            public void run() {
                text[0] = editor.getText();
            }
        });
        return text[0];
    }

    @Test
    public void newDialogTurnsSelectedTextIntoTranslation() throws Exception {
        startServer(PalioServer.loadSeed());
        Session session = login("designer", "designer");
        InternationalizationUsingModuleLang action = action(session, 2);
        editor.select(editor.getText().indexOf("bye"), editor.getText().indexOf("bye") + 3);
        final JDialog dialog = open(action);
        onEdt(new Runnable() {
            public void run() {
                find(dialog, JCheckBox.class, "Include category").setSelected(true);
                // The second combo gets site, which the resulting call carries as its second
                // argument, and the third combo gets its item at index 2.
                all(dialog, JComboBox.class).get(1).setSelectedItem("site");
                all(dialog, JComboBox.class).get(2).setSelectedIndex(2);
            }
        });
        // The pause lets background work fill the proposal table before its keys are read.
        Thread.sleep(1000);
        // proposals of similar texts, while the other languages hold machine translations
        JTable proposals = find(dialog, JTable.class, null);
        String keys = "";
        for (int row = 0; row < proposals.getRowCount(); row++) {
            keys += proposals.getValueAt(row, 0);
        }
        assertTrue(keys, keys.contains("footer.bye"));
        click(dialog, "OK");
        String text = closed(dialog);
        // OK puts a $# call with the key and site in place of the selection, and stores Bye for en
        // and a value prefixed with [pl] for pl.
        assertEquals("<footer>$text.upper(\"$text.toUpper($#(\"bye\", \"site\"))\")</footer>", text);
        assertEquals("Bye", session.langReadTranslations("site", "bye").get("en"));
        assertEquals("[pl] Bye", session.langReadTranslations("site", "bye").get("pl"));
    }

    @Test
    public void caretInsideExistingCallReopensItsKey() throws Exception {
        startServer(PalioServer.loadSeed());
        Session session = login("designer", "designer");
        InternationalizationUsingModuleLang action = action(session, 3);
        // Two characters into site.name puts the caret inside the existing call, so the dialog
        // opens with that key in its text field and OK writes the same call back.
        editor.setCaretPosition(editor.getText().indexOf("site.name") + 2);
        final JDialog dialog = open(action);
        onEdt(new Runnable() {
            public void run() {
                find(dialog, JCheckBox.class, "Include category").setSelected(true);
            }
        });
        assertEquals("site.name", find(dialog, JTextField.class, null).getText());
        Thread.sleep(1000);
        click(dialog, "OK");
        assertEquals("<header>$#(\"site.name\", \"site\")</header>", closed(dialog));

        // a key that is no literal opens the dialog too
        editor.setText("<p>$#($@k)</p>");
        // Offset 8 falls on the k of $@k: 0 to 2 hold <p>, 3 to 5 hold $#( and 6 to 7 hold $@.
        editor.setCaretPosition(8);
        click(open(action), "Cancel");
    }

    @Test
    public void proposalsFollowTheContextLanguageAndCategory() throws Exception {
        Properties seed = PalioServer.loadSeed();
        seed.setProperty("lang.languages", "en:English,xx:Test,de:German");
        startServer(seed);
        InternationalizationUsingModuleLang action = action(login("designer", "designer"), 2);
        editor.setText("<p>e</p>");
        editor.select(3, 4);
        // The number of pool- threads before the dialog opens is the baseline the end of the test
        // must return to.
        long executors = executors();
        final JDialog dialog = open(action);
        final JTable proposals = find(dialog, JTable.class, null);
        onEdt(new Runnable() {
            public void run() {
                all(dialog, JComboBox.class).get(1).setSelectedItem("site");
                find(dialog, JToggleButton.class, "de").doClick();
            }
        });
        Thread.sleep(1000);
        onEdt(new Runnable() {
            public void run() {
                // the rows of the chosen category first, by key, then a click below the rows selects nothing
                assertEquals("<html>site</html>", proposals.getValueAt(0, 1));
                assertEquals("<html>footer.bye</html>", proposals.getValueAt(0, 0).toString());
                assertEquals("<html>forms</html>", proposals.getValueAt(2, 1));
                proposals.dispatchEvent(new MouseEvent(proposals, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 200, 1, false));
                // Sorting on column 2 orders by the third column, so row 0 then holds the German
                // text.
                proposals.getRowSorter().toggleSortOrder(2);
                assertEquals("<html>Auf Wiedersehen</html>", proposals.getValueAt(0, 2).toString());
            }
        });
        clickLater(dialog, "Add language");
        final JOptionPane pane = find(await(JDialog.class, "New language"), JOptionPane.class, null);
        onEdt(new Runnable() {
            public void run() {
                // Setting the input value and then the value closes the New language dialog as if
                // fr had been typed and OK pressed.
                pane.setInputValue("fr");
                pane.setValue(JOptionPane.OK_OPTION);
            }
        });
        Thread.sleep(500);
        onEdt(new Runnable() {
            public void run() {
                JComboBox<?> context = all(dialog, JComboBox.class).get(0);
                // Picks the second to last context entry, for which row 0 has no value in column
                // 2.
                context.setSelectedIndex(context.getItemCount() - 2);
                assertEquals(null, proposals.getValueAt(0, 2));
            }
        });
        click(dialog, "Cancel");
        // Waits up to 50 rounds of 100 ms for the pool- threads started by the dialog to end after
        // Cancel, then checks the count is back to the baseline.
        for (int i = 0; i < 50 && executors() > executors; i++) {
            Thread.sleep(100);
        }
        assertEquals(executors, executors());
    }

    private static long executors() {
        // Counts live threads whose names start with pool-, the prefix that the default thread
        // factory of java.util.concurrent.Executors gives its threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pool-")).count();
    }

    @Test
    public void oldDialogStoresTranslationsAndRefusesAnEmptyKey() throws Exception {
        Properties seed = PalioServer.loadSeed();
        // The changed version property makes the action show the older dialog, whose fields and
        // result differ from the newer one.
        seed.setProperty("version.PALIO", "7.4.20");
        startServer(seed);
        Session session = login("designer", "designer");
        InternationalizationUsingModuleLang action = action(session, 4);
        editor.select(editor.getText().indexOf("Date"), editor.getText().indexOf("Date") + 4);
        final JDialog dialog = open(action);
        // OK with the key field still empty leaves the dialog showing.
        click(dialog, "OK");
        assertTrue(dialog.isShowing());
        onEdt(new Runnable() {
            public void run() {
                // The second exact JTextField is the key field; with farewell set, OK replaces the
                // selected Date with a getTranslation call and stores an en translation with no
                // category.
                all(dialog, JTextField.class).get(1).setText("farewell");
            }
        });
        click(dialog, "OK");
        assertEquals("return new palio.Groovy.module(\"lang\").getTranslation(\"farewell\", \"\")().toString()", closed(dialog));
        assertTrue(session.langReadTranslations(null, "farewell").containsKey("en"));
    }
}
