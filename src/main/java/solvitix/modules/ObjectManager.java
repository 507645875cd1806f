package solvitix.modules;

import javax.swing.Action;
import javax.swing.JSplitPane;

import solvitix.editor.BrowseRequestHandler;
import solvitix.editor.ObjectContentEditor;
import solvitix.editor.features.BrowseSymbolAtCursor;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.modules.object.ObjectEditContext;
import solvitix.navigator.Navigator;
import solvitix.parts.ImageInfo;
import solvitix.parts.SelectMediaFrame;
import solvitix.project.Session;
import solvitix.util.DescriptionResolver;
import solvitix.util.Language;

import palio.application.util.Messages;

import torn.dynamic.MethodInvocation;
import torn.gui.GenericAction;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;

/**
 * The objects module: the navigator of the server's folders and objects beside the editor of their code.
 */
public class ObjectManager extends JSplitPane implements BrowseRequestHandler {

    private final Session session;
    private final Navigator navigator;
    private final ObjectContentEditor editor;
    private final Action[] insertPartActions;

    public ObjectManager(Session session) {
        super(HORIZONTAL_SPLIT);
        this.session = session;
        DescriptionResolver describer = new DescriptionResolver(session.palio());
        navigator = new Navigator(session.palio(), describer);
        editor = new ObjectContentEditor(session, navigator, new ObjectEditContext(session.palio()), describer, this,
                new SemanticAnalyzer(), false, this);
        setLeftComponent(navigator.getSelector().getPane());
        setRightComponent(editor);
        // The navigator starts 250 pixels wide.
        setDividerLocation(250);
        insertPartActions = new Action[] { new GenericAction(Language.getText("objects.insert.media"),
                new MethodInvocation(this, "selectMedia")) };
        ObjectContentEditor.enableWhenItemEdited(editor.getEditor(), insertPartActions[0]);
        editor.setInsertPartActions(insertPartActions);
    }

    public Action[] getInsertPartActions() {
        return insertPartActions;
    }

    /** Opens the media frame; the media chosen there is inserted into the edited code. */
    public void selectMedia() {
        SelectMediaFrame frame = new SelectMediaFrame(session, false);
        frame.setSelectionDelegate(this::insertMedia);
        frame.setLocationRelativeTo(this);
        frame.setVisible(true);
    }

    /** An image as an img tag of its file, name and size when known; another media as its file name. */
    private void insertMedia(Object media) {
        // The media is either an ImageInfo or an OmeaObjectId. Any other type fails the cast
        // below.
        ImageInfo image = media instanceof ImageInfo ? (ImageInfo) media : null;
        OmeaObjectId id = image != null ? session.palio().media.pool().getObjectId(image.getKey()) : (OmeaObjectId) media;
        try {
            String file = (String) session.palio().context().get(id).getAttribute("fileName");
            // an image of unknown size takes its own size in the page
            String size = image != null && image.getWidth() > 0 && image.getHeight() > 0
                    ? String.format(" width=\"%d\" height=\"%d\"", image.getWidth(), image.getHeight()) : "";
            // For example, file "logo.png" named "Logo" at 120x40 gives <img src="logo.png"
            // alt="Logo" width="120" height="40">. A media that is not an image gives just
            // "logo.png".
            editor.textInsertionTarget().insertText(image == null ? file : String.format(
                    "<img src=\"%s\" alt=\"%s\"%s>", file, image.getName(), size));
        } catch (OmeaException e) {
            Messages.showErrorMessage(e);
        }
    }

    public ObjectContentEditor getEditor() {
        return editor;
    }

    /** Opens an object or a page in the editor; selects any other object in the navigator. */
    public void openObject(OmeaObjectId id) {
        // The editor ignores ids that it cannot edit. The navigator clears its selection for ids
        // that are not in its tree.
        editor.getContentSelector().setSelectedItem(id);
        navigator.getSelector().setSelectedItem(id);
    }

    public void browse(String code) {
        try {
            OmeaObjectId id = BrowseSymbolAtCursor.findObject(session.palio(), code);
            // A code that names no object does nothing.
            if (id != null) {
                openObject(id);
            }
        } catch (OmeaException e) {
            Messages.showErrorMessage(e);
        }
    }
}
