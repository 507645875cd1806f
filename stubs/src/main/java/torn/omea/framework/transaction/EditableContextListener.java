// Stand-in for the listener of torn.omea.framework's editable contexts, written from this project's calls.
package torn.omea.framework.transaction;

import torn.omea.framework.errors.OmeaException;

public interface EditableContextListener {

    void errorOccurred(OmeaException error);
}
