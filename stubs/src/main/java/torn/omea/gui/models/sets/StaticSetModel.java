// Stand-in for torn.omea.gui.models.sets.StaticSetModel, written from this project's calls.
package torn.omea.gui.models.sets;

import java.util.Collection;
import java.util.Collections;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.ObjectSpace;

/** A set whose objects are given explicitly; it keeps those of its space. */
public class StaticSetModel<T> extends ChangingSetModel {

    private Collection<OmeaObjectId> objects = Collections.emptyList();

    public StaticSetModel(ObjectSpace space) {
        super(space);
    }

    public void setContent(Collection<T> content) {
        objects = inSpace(content);
        fireChanged();
    }

    public Collection<OmeaObjectId> getObjects() {
        return objects;
    }

    /** The objects are not read from anywhere, so there is nothing to read again. */
    public void refresh() {
    }
}
