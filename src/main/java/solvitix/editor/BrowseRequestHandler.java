package solvitix.editor;

import torn.omea.framework.core.OmeaObjectId;

/**
 * Opens the object that a symbol of the edited code names.
 */
public interface BrowseRequestHandler {

    void browse(OmeaObjectId id);
}
