// Stand-in for torn.gui.form.StandardForm, written from this project's calls.
package torn.gui.form;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/** A form of labelled fields, one a line; its listeners hear of each change of a field, and whether the user made it. */
public class StandardForm extends JPanel implements Form {

    private static final int READ_ONLY = 32;

    private final Map<String, FormField> fields = new LinkedHashMap<String, FormField>();
    private final List<Object[]> validators = new ArrayList<Object[]>();
    private final List<FormAdapter> listeners = new ArrayList<FormAdapter>();
    private boolean setting;
    private int line;

    public StandardForm() {
        this(new FlowFormLayout());
    }

    public StandardForm(FlowFormLayout layout) {
        super(layout);
        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
    }

    public void addStringField(String id, String label, int flags) {
        addSimpleDateField(id, label, null, flags);
    }

    public void addTextAreaField(String id, String label, int rows, int maxChars) {
        JTextArea area = new JTextArea(rows, 24);
        area.setLineWrap(true);
        addField(id, label, area, new JScrollPane(area), null);
        addFieldValidator(id, FieldValidators.maxChars(maxChars));
    }

    public void addSimpleDateField(String id, String label, DateFormat format, int flags) {
        JTextField field = new JTextField(24);
        field.setEditable((flags & READ_ONLY) == 0);
        addField(id, label, field, field, format);
    }

    public void addYesNoField(String id, String label) {
        JCheckBox box = new JCheckBox();
        addField(id, label, box, box, null);
    }

    public void addChoiceField(String id, String label, JComboBox<?> box) {
        addField(id, label, box, box, null);
    }

    private void addField(final String id, String label, JComponent control, Component view, DateFormat format) {
        fields.put(id, new FormField(label, control, format));
        if (control instanceof JTextComponent) {
            ((JTextComponent) control).getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    changed(id);
                }

                public void removeUpdate(DocumentEvent e) {
                    changed(id);
                }

                public void changedUpdate(DocumentEvent e) {
                }
            });
        } else if (control instanceof JComboBox) {
            ((JComboBox<?>) control).addActionListener(e -> changed(id));
        } else {
            ((AbstractButton) control).addActionListener(e -> changed(id));
        }
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridy = line++;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(2, 2, 2, 6);
        add(new JLabel(label), constraints);
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.BOTH;
        add(view, constraints);
    }

    private void changed(String id) {
        for (FormAdapter listener : listeners) {
            listener.dataChanged(new FormEvent(id, !setting));
        }
    }

    /** Each field has a line of its own already. */
    public void nextLine() {
    }

    public void addFieldValidator(String id, FieldValidator validator) {
        validators.add(new Object[]{id, validator});
    }

    public void addFormListener(FormAdapter listener) {
        listeners.add(listener);
    }

    public void setFieldGetMethod(String id, FieldAccessMethod method) {
        fields.get(id).getMethod = method;
    }

    public void setFieldSetMethod(String id, FieldAccessMethod method) {
        fields.get(id).setMethod = method;
    }

    /** Sets the preferred width of the field's control; the minimum and maximum are the layout's. */
    public void setControlWidthPreferences(String id, int minimum, int preferred, int maximum) {
        JComponent control = fields.get(id).control;
        control.setPreferredSize(new Dimension(preferred, control.getPreferredSize().height));
    }

    public Collection<String> getFields() {
        return fields.keySet();
    }

    public Object getField(String id) {
        FormField field = fields.get(id);
        return field.getMethod != null ? field.getMethod.get(field) : field.getContentsImpl();
    }

    public void setField(String id, Object value) {
        FormField field = fields.get(id);
        boolean was = setting;
        setting = true;
        try {
            if (field.setMethod != null) {
                field.setMethod.set(field, value);
            } else {
                field.setContentsImpl(value);
            }
        } finally {
            setting = was;
        }
    }

    public void validateFields() throws FieldValidationException {
        for (Object[] validator : validators) {
            ((FieldValidator) validator[1]).check(fields.get(validator[0]).label, getField((String) validator[0]));
        }
    }

    public Component getPane() {
        return this;
    }
}
