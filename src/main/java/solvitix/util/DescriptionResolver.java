package solvitix.util;

import solvitix.types.palio.PalioEnvironment;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;

/**
 * Printable names of objects: an object's name, or its code when it has none.
 */
public class DescriptionResolver {

    private final PalioEnvironment palio;

    public DescriptionResolver(PalioEnvironment palio) {
        this.palio = palio;
    }

    /**
     * @param kind what the id names ("object")
     * @param unknown the text for an object that cannot be read; null for its id
     */
    public String describe(String kind, Object id, String unknown) {
        try {
            OmeaObject object = palio.context().get((OmeaObjectId) id);
            return String.valueOf(object.getAttribute("name") != null ? object.getAttribute("name") : object.getAttribute("code"));
        } catch (OmeaException e) {
            return unknown != null ? unknown : String.valueOf(id);
        }
    }
}
