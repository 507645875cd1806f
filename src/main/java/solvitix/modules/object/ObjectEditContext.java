package solvitix.modules.object;

import solvitix.editor.DocumentContent;
import solvitix.types.palio.PalioEnvironment;

import torn.editor.context.EditContext;
import torn.editor.context.StorageException;
import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;

/**
 * Edits the code (body) of the server's objects and pages: loads it as {@link DocumentContent}, saves it with
 * a commit of the shared local context, and reports the edited objects that the server no longer has.
 */
public class ObjectEditContext extends EditContext {

    private final PalioEnvironment palio;

    public ObjectEditContext(PalioEnvironment palio) {
        this.palio = palio;
        palio.context().addChangeListener(e -> {
            for (Object item : getItems()) {
                try {
                    palio.context().get((OmeaObjectId) item);
                } catch (OmeaException ex) {
                    fireItemDeleted(item);
                }
            }
        });
    }

    /** Whether the item's code is edited here: objects and pages are. */
    public static boolean isEditable(Object item) {
        return item instanceof SimplePool.Id
                && ("objects".equals(((SimplePool.Id) item).getPool()) || "pages".equals(((SimplePool.Id) item).getPool()));
    }

    @Override
    protected Object loadContent(Object item) throws StorageException {
        try {
            OmeaObject object = palio.context().get((OmeaObjectId) item);
            SimplePool.Id type = (SimplePool.Id) object.getReference("object-type");
            Object body = object.getAttribute("body");
            return new DocumentContent(type != null ? (Long) type.getKey() : null, body != null ? (String) body : "");
        } catch (OmeaException e) {
            throw new StorageException(e);
        }
    }

    @Override
    protected void storeContent(Object item, Object content) throws StorageException {
        EditableContext context = palio.sharedLocalContext();
        try {
            context.getEditable((OmeaObjectId) item).setAttribute("body", ((DocumentContent) content).getTag());
            context.commitChanges();
        } catch (OmeaException e) {
            context.cancelChanges();
            throw new StorageException(e);
        }
    }
}
