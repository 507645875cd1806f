// Stand-in for torn.gui.form.FormEvent, written from this project's calls.
package torn.gui.form;

/** A field's value changed, by the user or by the program. */
public class FormEvent {

    private final String fieldId;
    private final boolean userAction;

    FormEvent(String fieldId, boolean userAction) {
        this.fieldId = fieldId;
        this.userAction = userAction;
    }

    public String getFieldId() {
        return fieldId;
    }

    public boolean isUserAction() {
        return userAction;
    }
}
