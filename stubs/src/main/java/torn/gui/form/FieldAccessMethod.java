// Stand-in for torn.gui.form.FieldAccessMethod, written from this project's calls.
package torn.gui.form;

/** Reads or writes a field's value in place of the form. */
public interface FieldAccessMethod {

    void set(FormField field, Object value);

    Object get(FormField field);
}
