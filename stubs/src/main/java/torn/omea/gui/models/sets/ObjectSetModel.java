// Stand-in for torn.omea.gui.models.sets.ObjectSetModel, written from this project's calls.
package torn.omea.gui.models.sets;

import java.util.Collection;

import javax.swing.event.ChangeListener;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;

/** An observable set of objects. */
public interface ObjectSetModel {

    Collection<OmeaObjectId> getObjects() throws OmeaException;

    /** Reads the objects from the server again. */
    void refresh();

    void addChangeListener(ChangeListener listener);
}
