// Stand-in for the common part of torn.omea.gui's set models, written from this project's calls.
package torn.omea.gui.models.sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.ObjectSpace;

/** A set model of the objects of a space that tells its listeners when its objects change. */
abstract class ChangingSetModel implements ObjectSetModel {

    private final ObjectSpace space;
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();

    ChangingSetModel(ObjectSpace space) {
        this.space = space;
    }

    /** Those of the objects that are in the space. */
    List<OmeaObjectId> inSpace(Collection<?> objects) {
        List<OmeaObjectId> kept = new ArrayList<OmeaObjectId>();
        for (Object object : objects) {
            if (space.contains(object)) {
                kept.add((OmeaObjectId) object);
            }
        }
        return kept;
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    void fireChanged() {
        for (ChangeListener listener : listeners) {
            listener.stateChanged(new ChangeEvent(this));
        }
    }
}
