// Stand-in for torn.omea.gui.models.sets.RedirectedSetModel, written from this project's calls.
package torn.omea.gui.models.sets;

import java.util.Collection;
import java.util.Collections;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.ObjectSpace;

/** The objects of the space in another set, which can be replaced; none until one is given. */
public class RedirectedSetModel<T> extends ChangingSetModel {

    private ObjectSetModel model;

    public RedirectedSetModel(ObjectSpace space) {
        super(space);
    }

    public void setModel(final ObjectSetModel model) {
        this.model = model;
        model.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (RedirectedSetModel.this.model == model) {
                    fireChanged();
                }
            }
        });
        fireChanged();
    }

    public Collection<OmeaObjectId> getObjects() throws OmeaException {
        return model == null ? Collections.<OmeaObjectId>emptyList() : inSpace(model.getObjects());
    }

    public void refresh() {
        if (model != null) {
            model.refresh();
        }
    }
}
