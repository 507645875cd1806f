// Stand-in for torn.gui.form.FieldValidationException, written from this project's calls.
package torn.gui.form;

/** A form field's value failed validation. */
public class FieldValidationException extends Exception {

    public FieldValidationException(String message) {
        super(message);
    }
}
