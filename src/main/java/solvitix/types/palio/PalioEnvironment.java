package solvitix.types.palio;

import javax.swing.Icon;

import solvitix.project.Session;

import torn.omea.framework.core.ContextProvider;
import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.ObjectContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.presentation.MatrixPresentation;
import torn.omea.gui.models.presentation.ObjectPresentation;
import torn.omea.gui.models.sets.QuerySetModel;
import torn.omea.net.Client;

/**
 * The Palio designer data of a session, read through the named service: a read context of the
 * server's objects and the editable context shared over it. The contexts outlive the connection:
 * connecting again reads everything again.
 */
public class PalioEnvironment implements ContextProvider {

    public final Types types = new Types(this);
    public final Media media = new Media(this);

    private final ObjectContext context;
    private final EditableContext sharedLocalContext;
    private MatrixPresentation<OmeaObjectId> globalPresentation;

    public PalioEnvironment(String serviceName, Session session) {
        context = new ObjectContext(serviceName);
        sharedLocalContext = new EditableContext(context);
    }

    public void connect(Client client) {
        context.connect(client);
    }

    public void disconnect() {
        sharedLocalContext.cancelChanges();
        context.disconnect();
    }

    public ObjectContext context() {
        return context;
    }

    public EditableContext sharedLocalContext() {
        return sharedLocalContext;
    }

    public SimplePool pool(String name) {
        return new SimplePool(name);
    }

    /** A set of the pool's objects given by a query later; none yet. */
    public QuerySetModel createEmptySet(SimplePool pool) {
        return new QuerySetModel(context, pool);
    }

    /** Shows any object by its code, or by its name when it has no code, and by its type's icon. */
    public synchronized ObjectPresentation<OmeaObjectId> cachedGlobalPresentationForList() {
        if (globalPresentation == null) {
            globalPresentation = new MatrixPresentation<OmeaObjectId>(Spaces.javaClass(OmeaObjectId.class));
            globalPresentation.setTitle(new ObjectFunctionModel<OmeaObjectId, Object>() {
                public Object getValue(OmeaObjectId id) throws OmeaException {
                    OmeaObject object = context.get(id);
                    return object.getAttribute("code") != null ? object.getAttribute("code") : object.getAttribute("name");
                }
            });
            globalPresentation.setIcon(new ObjectFunctionModel<OmeaObjectId, Icon>() {
                public Icon getValue(OmeaObjectId id) {
                    return new PalioType(PalioEnvironment.this, ((SimplePool.Id) id).getPool()).getIcon();
                }
            });
        }
        return globalPresentation;
    }
}
