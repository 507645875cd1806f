// Stand-in for torn.editor.context.Editor, written from this project's calls.
package torn.editor.context;

import javax.swing.event.ChangeListener;

import torn.util.Disposable;

/** Shows and edits the content of one item at a time; an edit context gives it the content. */
public interface Editor extends Disposable {

    String getContentType();

    Object getEditedItem();

    Object getContent();

    void setContent(Object item, Object content);

    void clearContent();

    void addContentChangeListener(ChangeListener listener);
}
