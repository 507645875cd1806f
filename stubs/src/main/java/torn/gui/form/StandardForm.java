// Stand-in for torn.gui.form.StandardForm, written from this project's calls.
package torn.gui.form;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/** A form of labelled text fields, laid out line by line; a field's value is its text, null when empty. */
public class StandardForm extends JPanel implements Form {

    private final Map<String, JTextComponent> fields = new LinkedHashMap<String, JTextComponent>();
    private final Map<String, String> labels = new HashMap<String, String>();
    private final List<Object[]> validators = new ArrayList<Object[]>();
    private int line;
    private int column;

    public StandardForm(FlowFormLayout layout) {
        super(layout);
        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
    }

    /** A one-line field; columns 0 gives the usual width. */
    public void addStringField(String id, String label, int columns) {
        JTextField field = new JTextField(columns > 0 ? columns : 24);
        addField(id, label, field, field);
    }

    public void addTextAreaField(String id, String label, int rows, int maxChars) {
        JTextArea area = new JTextArea(rows, 24);
        area.setLineWrap(true);
        addField(id, label, area, new JScrollPane(area));
        addFieldValidator(id, FieldValidators.maxChars(maxChars));
    }

    private void addField(String id, String label, JTextComponent field, Component view) {
        fields.put(id, field);
        labels.put(id, label);
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridy = line;
        constraints.gridx = column++;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(2, 2, 2, 6);
        add(new JLabel(label), constraints);
        constraints.gridx = column++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.BOTH;
        add(view, constraints);
    }

    public void nextLine() {
        line++;
        column = 0;
    }

    public void addFieldValidator(String id, FieldValidator validator) {
        validators.add(new Object[]{id, validator});
    }

    public Collection<String> getFields() {
        return fields.keySet();
    }

    public Object getField(String id) {
        String text = fields.get(id).getText();
        return text.isEmpty() ? null : text;
    }

    public void setField(String id, Object value) {
        fields.get(id).setText(value == null ? "" : value.toString());
    }

    public void validateFields() throws FieldValidationException {
        for (Object[] validator : validators) {
            ((FieldValidator) validator[1]).check(labels.get(validator[0]), getField((String) validator[0]));
        }
    }

    public Component getPane() {
        return this;
    }
}
