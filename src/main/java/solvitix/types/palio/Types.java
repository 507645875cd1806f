package solvitix.types.palio;

/**
 * The folders of the objects: each may have a parent folder.
 */
public class Types extends PalioType {

    public Types(PalioEnvironment environment) {
        super(environment, "types");
    }
}
