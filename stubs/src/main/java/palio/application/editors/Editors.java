// Stand-in for palio.application.editors.Editors, written from this project's calls.
package palio.application.editors;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;

import palio.application.gui.Swing;
import palio.application.util.CommonsLanguage;
import palio.application.util.DataTransfer;
import palio.application.util.GUICreator;
import palio.application.util.Messages;
import torn.gui.ButtonPane;
import torn.gui.form.FieldValidationException;
import torn.gui.form.Form;
import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.selectors.Selector;

public class Editors {

    public static Form createFormEditorModule(String title, EditableContext context, Form form) {
        return form;
    }

    /**
     * The form showing the selected object, again whenever the objects change; under it the actions, Save
     * (checks the form and writes it to the object through the context) and Cancel (shows the object again).
     */
    public static Editor createDefaultEntityEditor(final EditableContext context, final Selector<OmeaObjectId> selector,
            final Form form, Action[] actions) {
        final Runnable load = () -> {
            try {
                if (selector.getSelectedItem() != null) {
                    DataTransfer.importDataFromObject(form, context.getReadContext().get(selector.getSelectedItem()));
                    return;
                }
            } catch (OmeaException e) {
                // deleted: nothing to show
            }
            for (String field : form.getFields()) {
                form.setField(field, null);
            }
        };
        selector.addObjectSelectionListener((previous, next) -> load.run());
        context.getReadContext().addChangeListener(e -> load.run());
        JButton save = new JButton(CommonsLanguage.getText("generics.save"));
        save.addActionListener(e -> {
            try {
                if (selector.getSelectedItem() != null) {
                    form.validateFields();
                    DataTransfer.exportDataToObject(context.getEditable(selector.getSelectedItem()), form);
                    context.commitChanges();
                }
            } catch (FieldValidationException | OmeaException ex) {
                context.cancelChanges();
                Messages.showErrorMessage(ex);
            }
        });
        JButton cancel = new JButton(CommonsLanguage.getText("generics.cancel"));
        cancel.addActionListener(e -> load.run());
        ButtonPane buttons = GUICreator.createButtonBar(true, actions);
        buttons.add(save);
        buttons.add(cancel);
        final JComponent pane = Swing.borderVertical(0, form.getPane(), null, buttons);
        return () -> pane;
    }
}
