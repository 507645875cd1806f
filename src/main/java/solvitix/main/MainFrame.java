/*
 * Starts the Designer. main builds a session from connection parameters and starts logon on the
 * event thread; when the session opens, it fetches or creates that session's frame and shows it.
 * Each frame begins with a Tools menu alone. The first open installs the objects module in the
 * content pane and inserts File, Edit, Search, Customize and Insert menus ahead of Tools. Closing
 * the window closes the session and ends the whole process.
 */
package solvitix.main;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import solvitix.Globals;
import solvitix.editor.ObjectContentEditor;
import solvitix.gui.actions.PreferencedGenericAction;
import solvitix.modules.ObjectManager;
import solvitix.project.Session;
import solvitix.select.ObjectSelectionPane;
import solvitix.types.palio.PalioEnvironment;
import solvitix.types.palio.PalioType;
import solvitix.util.Language;

import palio.application.session.CommonSession;
import palio.application.session.DefaultSessionSource;
import palio.application.session.SessionListener;
import palio.application.util.GUICreator;
import palio.application.util.Messages;
import torn.delegate.SelectionDelegate;
import torn.editor.context.StorageException;
import torn.omea.framework.core.OmeaObjectId;
import torn.util.ResourceManager;

/**
 * The Designer's main window; one frame per session.
 */
public class MainFrame extends JFrame {

    /**
     * Entries are added by getFrame and never removed; access goes through that method's
     * synchronized lock.
     */
    private static final Map<Session, MainFrame> frames = new HashMap<Session, MainFrame>();

    private final Session session;
    private ObjectManager objectManager;
    private ObjectSelectionPane jumpToObject;

    private MainFrame(final Session session) {
        this.session = session;
        setIconImage(ResourceManager.getIcon("icon/designer.png").getImage());
        // The listener below handles the close instead. It closes the session, disposes the frame
        // and then exits the JVM, which also ends any other session's frame.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                session.closeSession();
                dispose();
                System.exit(0);
            }
        });
        setJMenuBar(createMenuBar());
        setSize(1000, 700);
    }

    private JMenuBar createMenuBar() {
        JMenuBar bar = new JMenuBar();
        bar.add(createToolsMenu());
        return bar;
    }

    private JMenu createToolsMenu() {
        JMenu tools = new JMenu(Language.getText("main.menu.tools"));
        // The name is fully qualified because solvitix.Globals, imported for the connection
        // parameters, has the same simple name.
        final solvitix.types.palio.Globals globals = new solvitix.types.palio.Globals(session.palio());
        tools.add(new AbstractAction(globals.lang("title"), globals.getIcon()) {
            public void actionPerformed(ActionEvent e) {
                // Each click creates a new selection pane in a new window.
                showTool(globals.lang("title"), globals.createSelectionPane(false).getPane());
            }
        });
        tools.add(new AbstractAction(Language.getText("main.menu.jump-to-object")) {
            public void actionPerformed(ActionEvent e) {
                // The jump pane, over objects, pages, media and privileges, is built on first use
                // and reused afterwards.
                if (jumpToObject == null) {
                    PalioEnvironment palio = session.palio();
                    jumpToObject = new ObjectSelectionPane(new PalioType(palio, "objects"), new PalioType(palio, "pages"),
                            palio.media, new PalioType(palio, "privileges"));
                }
                jumpToObject.configureAndShow(MainFrame.this, (String) getValue(NAME), new SelectionDelegate() {
                    public void objectSelected(Object object) {
                        // objectManager is set by open() before the frame is shown, so it exists
                        // by the time this menu can be used.
                        objectManager.openObject((OmeaObjectId) object);
                    }
                }, null);
            }
        });
        return tools;
    }

    /** Shows a tool's pane in a window of its own. */
    private void showTool(String title, Component pane) {
        JDialog window = new JDialog(this, title);
        // Closing disposes the window, and the next click creates a fresh one.
        window.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        window.add(pane);
        window.setSize(640, 400);
        window.setLocationRelativeTo(this);
        window.setVisible(true);
    }

    public static synchronized MainFrame getFrame(Session session) {
        // The first call for a session creates its frame; later calls return the same one.
        MainFrame frame = frames.get(session);
        if (frame == null) {
            frame = new MainFrame(session);
            frames.put(session, frame);
        }
        return frame;
    }

    /** The objects module in the centre, its menus before the others. */
    private void installObjectManager() {
        objectManager = new ObjectManager(session);
        // This goes to the centre of the content pane under its default BorderLayout.
        add(objectManager);
        final ObjectContentEditor editor = objectManager.getEditor();
        // No parts are passed, so any accelerator from the texts is set on the action but not
        // bound in any component's input map here.
        Action save = new PreferencedGenericAction("editor.save") {
            public void actionPerformed(ActionEvent e) {
                Object item = editor.getContentSelector().getSelectedItem();
                try {
                    // With no tab selected, nothing is saved. A storage failure is shown as an
                    // error message instead of propagating.
                    if (item != null) {
                        editor.getEditContext().saveChanges(item);
                    }
                } catch (StorageException ex) {
                    Messages.showErrorMessage(ex);
                }
            }
        };
        JMenuBar bar = getJMenuBar();
        // The indices 0 to 4 push Tools, added in the constructor, to the end: after these five
        // inserts it sits at index 5.
        bar.add(GUICreator.createMenu(Language.getText("main.menu.file"), new Object[] { save, "-",
                editor.getActionMap().get("import-content-from-file"), editor.getActionMap().get("export-content-to-file") }), 0);
        bar.add(editor.createEditMenu(Language.getText("main.menu.edit")), 1);
        bar.add(GUICreator.createMenu(Language.getText("main.menu.search"), editor.getSearchActions(false)), 2);
        bar.add(editor.createCustomizeMenu(Language.getText("main.menu.customize")), 3);
        bar.add(GUICreator.createMenu(Language.getText("objects.insert"), objectManager.getInsertPartActions()), 4);
    }

    private void open() {
        // This stops the module and its menus from being installed twice if open runs again on the
        // same frame.
        if (objectManager == null) {
            installObjectManager();
        }
        setTitle(Language.getText("main.title", session.getUserName(), session.getLogin()));
        // A null argument centres the frame on the screen.
        setLocationRelativeTo(null);
        setVisible(true);
    }

    public static void main(String[] args) {
        // Login, password, host, port and instance all come from the program's parameters.
        final Session session = new Session(new DefaultSessionSource(
                Globals.getStringParameter("palio.login"),
                Globals.getStringParameter("palio.password"),
                Globals.getStringParameter("palio.host"),
                Globals.getIntParameter("palio.port"),
                Globals.getStringParameter("palio.instance")));
        session.addSessionListener(new SessionListener() {
            public void sessionOpened(CommonSession opened) {
                getFrame(session).open();
            }

            // Closing is handled by the window listener, so nothing is done here.
            public void sessionClosed(CommonSession closed) {
            }
        });
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Logon starts on the event thread, with no parent component.
                session.startLogon(null);
            }
        });
    }
}
