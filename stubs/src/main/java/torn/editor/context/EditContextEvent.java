// Stand-in for torn.editor.context.EditContextEvent, written from this project's calls.
package torn.editor.context;

public class EditContextEvent {

    private final Object item;

    public EditContextEvent(Object item) {
        this.item = item;
    }

    public Object getItem() {
        return item;
    }
}
