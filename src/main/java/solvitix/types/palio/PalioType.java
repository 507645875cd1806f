/*
 * Gives one named pool of the environment a typed view: the pool, context and shared local context
 * are fetched from the environment on each call, all() wraps a query over the whole pool in a new
 * set model, and key, attribute and reference build function models that read an id's value only
 * when asked. lang and getIcon supply the type's texts and icon.
 */
package solvitix.types.palio;

import javax.swing.Icon;

import solvitix.util.Language;

import torn.omea.framework.core.ContextProvider;
import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.ObjectContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.Spaces;
import torn.util.ResourceManager;

/**
 * A Palio object type: the objects of one pool of the environment, with function models over their keys,
 * attributes and references, its texts (language keys types.&lt;type&gt;.*) and its icon.
 */
public class PalioType implements ContextProvider {

    private final PalioEnvironment environment;
    private final String type;

    public PalioType(PalioEnvironment environment, String type) {
        this.environment = environment;
        this.type = type;
    }

    public PalioEnvironment environment() {
        return environment;
    }

    /** The type's name, which is also its pool's name. */
    public String type() {
        return type;
    }

    public SimplePool pool() {
        return environment.pool(type);
    }

    public ObjectContext context() {
        return environment.context();
    }

    public EditableContext sharedLocalContext() {
        return environment.sharedLocalContext();
    }

    public ObjectSpace space() {
        return Spaces.omeaPool(pool());
    }

    public OmeaObjectSetModel all() {
        return new OmeaObjectSetModel(context(), Queries.all(pool()));
    }

    /**
     * The id must be a SimplePool.Id, since its key is read straight off the id; a key that is not
     * of valueClass makes the cast throw ClassCastException.
     */
    public <V> ObjectFunctionModel<OmeaObjectId, V> key(final Class<V> valueClass) {
        return new ObjectFunctionModel<OmeaObjectId, V>() {
            public V getValue(OmeaObjectId id) {
                return valueClass.cast(((SimplePool.Id) id).getKey());
            }
        };
    }

    public <V> ObjectFunctionModel<OmeaObjectId, V> attribute(final String name, final Class<V> valueClass) {
        return new ObjectFunctionModel<OmeaObjectId, V>() {
            public V getValue(OmeaObjectId id) throws OmeaException {
                // Reads the object again through the context on each call, so the value follows
                // later changes; a null attribute casts to null.
                return valueClass.cast(context().get(id).getAttribute(name));
            }
        };
    }

    public ObjectFunctionModel<OmeaObjectId, Object> attribute(String name) {
        return attribute(name, Object.class);
    }

    public ObjectFunctionModel<OmeaObjectId, OmeaObjectId> reference(String name) {
        // A reference is an attribute whose value is another object's id.
        return attribute(name, OmeaObjectId.class);
    }

    public String lang(String key) {
        // For type "types" and key "name" this looks up "types.types.name", and the key itself
        // comes back when no such text exists.
        return Language.getText("types." + type + "." + key);
    }

    public Icon getIcon() {
        return ResourceManager.getIcon("cool/object.png");
    }
}
