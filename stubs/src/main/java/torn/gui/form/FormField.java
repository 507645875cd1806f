// Stand-in for torn.gui.form.FormField, written from this project's calls.
package torn.gui.form;

import java.text.DateFormat;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/** A check box (a Boolean), a choice, or a text (null when empty); a read only text gives the value it shows. */
public class FormField {

    final String label;
    final JComponent control;
    private final DateFormat format;
    private Object value;
    FieldAccessMethod getMethod;
    FieldAccessMethod setMethod;

    FormField(String label, JComponent control, DateFormat format) {
        this.label = label;
        this.control = control;
        this.format = format;
    }

    public void setContentsImpl(Object contents) {
        value = contents;
        if (control instanceof JCheckBox) {
            ((JCheckBox) control).setSelected(Boolean.TRUE.equals(contents));
        } else if (control instanceof JComboBox) {
            ((JComboBox<?>) control).setSelectedItem(contents);
        } else {
            ((JTextComponent) control).setText(contents == null ? "" : format != null ? format.format(contents) : contents.toString());
        }
    }

    Object getContentsImpl() {
        if (control instanceof JCheckBox) {
            return ((JCheckBox) control).isSelected();
        }
        if (control instanceof JComboBox) {
            return ((JComboBox<?>) control).getSelectedItem();
        }
        JTextComponent text = (JTextComponent) control;
        return !text.isEditable() ? value : text.getText().isEmpty() ? null : text.getText();
    }
}
