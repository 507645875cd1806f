// Stand-in for torn.gui.form.FormAdapter, written from this project's calls.
package torn.gui.form;

/** Hears of the changes of a form's fields. */
public class FormAdapter {

    public void dataChanged(FormEvent e) {
    }
}
