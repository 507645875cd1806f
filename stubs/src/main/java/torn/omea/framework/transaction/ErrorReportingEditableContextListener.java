// Stand-in for torn.omea.framework.transaction.ErrorReportingEditableContextListener, written from this project's calls.
package torn.omea.framework.transaction;

import torn.omea.framework.errors.OmeaException;

/** Keeps the last error an editable context reported. */
public class ErrorReportingEditableContextListener implements EditableContextListener {

    private OmeaException lastError;

    public void errorOccurred(OmeaException error) {
        lastError = error;
    }

    public OmeaException getLastError() {
        return lastError;
    }
}
