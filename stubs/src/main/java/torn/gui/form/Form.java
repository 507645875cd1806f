// Stand-in for torn.gui.form.Form, written from this project's calls.
package torn.gui.form;

import java.awt.Component;
import java.util.Collection;

/** A form of fields read and written by their ids. */
public interface Form {

    Collection<String> getFields();

    Object getField(String id);

    void setField(String id, Object value);

    /** Checks each field's value with the field's validators. */
    void validateFields() throws FieldValidationException;

    Component getPane();
}
