package solvitix.editor;

/**
 * Opens the object that a symbol of the edited code names.
 */
public interface BrowseRequestHandler {

    /** Opens the object with the code. */
    void browse(String code);
}
