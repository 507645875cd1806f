// Stand-in for palio.application.util.ActionBuilder, written from this project's calls.
package palio.application.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import torn.omea.framework.core.ContextProvider;
import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.selectors.Selector;
import torn.util.Function;

/** The standard refresh, create, edit and delete actions of a selector. */
public class ActionBuilder {

    public static Action defaultRefreshAction(final ObjectSetModel set) {
        return action("actions.refresh", null, new Runnable() {
            public void run() {
                set.refresh();
            }
        });
    }

    public static Action actionCreate(Selector<OmeaObjectId> selector, final Function handler, ActionLocale names) {
        return action("actions.create", names.creation(), new Runnable() {
            public void run() {
                handler.invoke();
            }
        });
    }

    /** Gives the handler the selected object. */
    public static Action actionEdit(final Selector<OmeaObjectId> selector, final Function handler, ActionLocale names) {
        return action("actions.edit", names.edition(), new Runnable() {
            public void run() {
                if (selector.getSelectedItem() != null) {
                    handler.invoke(selector.getSelectedItem());
                }
            }
        });
    }

    /** Deletes the selected object through the environment's shared editable context. */
    public static Action actionDeleteSelected(final Selector<OmeaObjectId> selector, final ContextProvider environment,
            ActionLocale names) {
        return action("actions.delete", null, new Runnable() {
            public void run() {
                EditableContext context = environment.sharedLocalContext();
                try {
                    if (selector.getSelectedItem() != null) {
                        context.getEditable(selector.getSelectedItem()).makeTransitory();
                        context.commitChanges();
                    }
                } catch (OmeaException e) {
                    context.cancelChanges();
                    Messages.showErrorMessage(e);
                }
            }
        });
    }

    private static Action action(String name, String description, final Runnable run) {
        Action action = new AbstractAction(CommonsLanguage.getText(name)) {
            public void actionPerformed(ActionEvent e) {
                run.run();
            }
        };
        action.putValue(Action.SHORT_DESCRIPTION, description);
        return action;
    }
}
