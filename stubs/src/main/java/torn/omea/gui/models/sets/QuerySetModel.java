// Stand-in for torn.omea.gui.models.sets.QuerySetModel, written from this project's calls.
package torn.omea.gui.models.sets;

import torn.omea.framework.core.ObjectContext;
import torn.omea.framework.models.OmeaObjectSetModel;

/** A set of objects given by a query; it starts with none. */
public class QuerySetModel extends OmeaObjectSetModel {

    public QuerySetModel(ObjectContext context) {
        super(context, null);
    }
}
