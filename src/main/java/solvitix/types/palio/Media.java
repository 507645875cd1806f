package solvitix.types.palio;

/**
 * The media files; each is in a folder (its type).
 */
public class Media extends PalioType {

    public Media(PalioEnvironment environment) {
        super(environment, "media");
    }
}
