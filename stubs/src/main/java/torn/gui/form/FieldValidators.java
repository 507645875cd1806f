// Stand-in for torn.gui.form.FieldValidators, written from this project's calls.
package torn.gui.form;

public class FieldValidators {

    public static FieldValidator notNull() {
        return new FieldValidator() {
            public void check(String label, Object value) throws FieldValidationException {
                if (value == null) {
                    throw new FieldValidationException(label + ": a value is required.");
                }
            }
        };
    }

    public static FieldValidator maxChars(final int max) {
        return new FieldValidator() {
            public void check(String label, Object value) throws FieldValidationException {
                if (value != null && value.toString().length() > max) {
                    throw new FieldValidationException(label + ": at most " + max + " characters.");
                }
            }
        };
    }
}
