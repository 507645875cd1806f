// Stand-in for torn.omea.gui.models.lists.ObjectListModel, written from this project's calls.
package torn.omea.gui.models.lists;

import javax.swing.ListModel;

import torn.omea.gui.models.ObjectTransferModel;

/** An ordered list of objects, for list and table views. */
public interface ObjectListModel<T> extends ListModel<T>, ObjectTransferModel {
}
