package solvitix.gui;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

/**
 * Helpers for menus, tool bars and button groups.
 */
public class MenuFactory {

    public static ButtonGroup createRadioGroup(AbstractButton... buttons) {
        ButtonGroup group = new ButtonGroup();
        for (AbstractButton button : buttons) {
            group.add(button);
        }
        return group;
    }
}
