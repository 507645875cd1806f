// Stand-in for palio.application.util.DataTransfer, written from this project's calls.
package palio.application.util;

import torn.gui.form.Form;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.errors.OmeaException;

/** Copies form fields to an object's attributes of the same names, and back. */
public class DataTransfer {

    public static void exportDataToObject(OmeaObject object, Form form) throws OmeaException {
        for (String field : form.getFields()) {
            object.setAttribute(field, form.getField(field));
        }
    }

    public static void importDataFromObject(Form form, OmeaObject object) {
        for (String field : form.getFields()) {
            form.setField(field, object.getAttribute(field));
        }
    }
}
