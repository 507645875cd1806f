package solvitix.modules;

import javax.swing.JSplitPane;

import solvitix.editor.BrowseRequestHandler;
import solvitix.editor.ObjectContentEditor;
import solvitix.editor.features.BrowseSymbolAtCursor;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.modules.object.ObjectEditContext;
import solvitix.navigator.Navigator;
import solvitix.project.Session;
import solvitix.util.DescriptionResolver;

import palio.application.util.Messages;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;

/**
 * The objects module: the navigator of the server's folders and objects beside the editor of their code.
 */
public class ObjectManager extends JSplitPane implements BrowseRequestHandler {

    private final Session session;
    private final Navigator navigator;
    private final ObjectContentEditor editor;

    public ObjectManager(Session session) {
        super(HORIZONTAL_SPLIT);
        this.session = session;
        DescriptionResolver describer = new DescriptionResolver(session.palio());
        navigator = new Navigator(session.palio(), describer);
        editor = new ObjectContentEditor(session, navigator, new ObjectEditContext(session.palio()), describer, this,
                new SemanticAnalyzer(), false, this);
        setLeftComponent(navigator.getSelector().getPane_2());
        setRightComponent(editor);
        setDividerLocation(250);
    }

    public ObjectContentEditor getEditor() {
        return editor;
    }

    /** Opens an object or a page in the editor; selects any other object in the navigator. */
    public void openObject(OmeaObjectId id) {
        editor.getContentSelector().setSelectedItem(id);
        navigator.getSelector().setSelectedItem(id);
    }

    public void browse(String code) {
        try {
            OmeaObjectId id = BrowseSymbolAtCursor.findObject(session.palio(), code);
            if (id != null) {
                openObject(id);
            }
        } catch (OmeaException e) {
            Messages.showErrorMessage(e);
        }
    }
}
