// Stand-in for torn.omea.gui.models.sets.RecursiveAccessedSetModel, written from this project's calls.
package torn.omea.gui.models.sets;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.ObjectFunctionModel;

/** The objects of the space reached from the base set's objects by following the function again and again. */
public class RecursiveAccessedSetModel extends ChangingSetModel {

    private final ObjectSetModel base;
    private final ObjectFunctionModel<OmeaObjectId, OmeaObjectId> function;

    public RecursiveAccessedSetModel(ObjectSetModel base, ObjectFunctionModel<OmeaObjectId, OmeaObjectId> function,
            ObjectSpace space) {
        super(space);
        this.base = base;
        this.function = function;
        base.addChangeListener(e -> fireChanged());
    }

    public Collection<OmeaObjectId> getObjects() throws OmeaException {
        Set<OmeaObjectId> reached = new LinkedHashSet<OmeaObjectId>();
        for (OmeaObjectId object : base.getObjects()) {
            for (OmeaObjectId next = function.getValue(object); next != null && reached.add(next); next = function.getValue(next)) {
            }
        }
        return inSpace(reached);
    }

    public void refresh() {
        base.refresh();
    }
}
