package solvitix.gui;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

import palio.application.gui.Swing;

import torn.gui.GUIUtils;
import torn.omea.gui.selectors.Selector;

/**
 * Helpers for menus, tool bars and button groups.
 */
public class MenuFactory {

    /**
     * The group lets at most one of the buttons be selected at a time.
     */
    public static ButtonGroup createRadioGroup(AbstractButton... buttons) {
        ButtonGroup group = new ButtonGroup();
        for (AbstractButton button : buttons) {
            group.add(button);
        }
        return group;
    }

    /** The selector under a bar of its title and the tool components; no menu is given here. */
    public static <T> Selector<T> appendSmallTopMenu(Selector<T> selector, String title, Object[] tools, Object[] menu) {
        JPanel bar = GUIUtils.createHorizontalPanel();
        for (Object tool : tools) {
            // Every tool must be a Component, or the cast throws ClassCastException.
            bar.add((Component) tool);
        }
        return GenericComponents.withPane(selector, Swing.borderVertical(2,
                Swing.borderHorizontal(2, null, new JLabel(title), bar), selector.getPane(), null));
    }
}
