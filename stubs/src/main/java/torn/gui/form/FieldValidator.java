// Stand-in for the field validators of torn.gui.form, written from this project's calls.
package torn.gui.form;

public interface FieldValidator {

    void check(String label, Object value) throws FieldValidationException;
}
