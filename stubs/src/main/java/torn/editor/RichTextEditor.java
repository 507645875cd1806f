// Stand-in for torn.editor.RichTextEditor, written from this project's calls.
package torn.editor;

import java.awt.Component;

import javax.swing.text.JTextComponent;

import torn.editor.context.Editor;

/** An editor of text in a text component, shown in a pane. */
public interface RichTextEditor extends Editor {

    JTextComponent getTextComponent();

    Component getPane();

    void setText(String text);

    String getText();
}
