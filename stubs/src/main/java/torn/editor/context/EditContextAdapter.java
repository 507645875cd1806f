// Stand-in for torn.editor.context.EditContextAdapter, written from this project's calls.
package torn.editor.context;

/** Hears of an edit context's events; does nothing unless overridden. */
public class EditContextAdapter {

    public void itemDeleted(EditContextEvent e) {
    }
}
