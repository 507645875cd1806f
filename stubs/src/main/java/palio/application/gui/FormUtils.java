// Stand-in for palio.application.gui.FormUtils, written from this project's calls.
package palio.application.gui;

import torn.gui.form.FieldValidators;
import torn.gui.form.StandardForm;

/** Adds labelled, length-limited fields to a form; a required field must not be empty. */
public class FormUtils {

    public static void addStringField(StandardForm form, String id, String label, boolean required, int maxChars) {
        form.addStringField(id, label, 0);
        form.addFieldValidator(id, FieldValidators.maxChars(maxChars));
        require(form, id, required);
    }

    public static void addTextAreaField(StandardForm form, String id, String label, boolean required, int maxChars) {
        form.addTextAreaField(id, label, 4, maxChars);
        require(form, id, required);
    }

    private static void require(StandardForm form, String id, boolean required) {
        if (required) {
            form.addFieldValidator(id, FieldValidators.notNull());
        }
    }
}
