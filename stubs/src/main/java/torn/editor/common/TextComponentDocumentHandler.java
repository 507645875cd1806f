// Stand-in for torn.editor.common.TextComponentDocumentHandler, written from this project's calls.
package torn.editor.common;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/** Listens to the document of a text component, whichever document it is given later. */
public class TextComponentDocumentHandler implements DocumentListener, PropertyChangeListener {

    public void install(JTextComponent component) {
        component.addPropertyChangeListener("document", this);
        component.getDocument().addDocumentListener(this);
    }

    public void uninstall(JTextComponent component) {
        component.removePropertyChangeListener("document", this);
        component.getDocument().removeDocumentListener(this);
    }

    public void propertyChange(PropertyChangeEvent e) {
        ((Document) e.getOldValue()).removeDocumentListener(this);
        ((Document) e.getNewValue()).addDocumentListener(this);
    }

    public void insertUpdate(DocumentEvent e) {
    }

    public void removeUpdate(DocumentEvent e) {
    }

    public void changedUpdate(DocumentEvent e) {
    }
}
