// Stand-in for palio.application.util.GUICreator, written from this project's calls.
package palio.application.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;

import torn.gui.ButtonPane;

/** Menus from items (actions, "-" separators, menu capables and components), menu bars and buttons. */
public class GUICreator {

    public static JMenu createMenu(String title, Object[] items) {
        return fill(new JMenu(title), items);
    }

    public static JPopupMenu createPopupMenu(Object[] items) {
        return fill(new JPopupMenu(), items);
    }

    public static JMenuBar createMenuBar(Object[] menus) {
        JMenuBar bar = new JMenuBar();
        for (Object menu : menus) {
            Object[] items = (Object[]) menu;
            bar.add(createMenu((String) items[0], Arrays.copyOfRange(items, 1, items.length)));
        }
        return bar;
    }

    public static ButtonPane createButtonBar(boolean right, Object[] items) {
        ButtonPane pane = new ButtonPane(right ? FlowLayout.RIGHT : FlowLayout.LEFT);
        for (Object item : items) {
            pane.add(item instanceof Action ? new JButton((Action) item) : (Component) item);
        }
        return pane;
    }

    private static <C extends Container> C fill(C menu, Object[] items) {
        for (Object item : items) {
            if ("-".equals(item)) {
                menu.add(new JPopupMenu.Separator());
            } else if (item instanceof Action) {
                JMenuItem menuItem = new JMenuItem((Action) item);
                if (((Action) item).getValue("MenuItemIcon") != null) {
                    menuItem.setIcon((Icon) ((Action) item).getValue("MenuItemIcon"));
                }
                menu.add(menuItem);
            } else if (item instanceof MenuCapable) {
                menu.add(((MenuCapable) item).createMenuElement());
            } else {
                menu.add((Component) item);
            }
        }
        return menu;
    }

    public static JToggleButton createToggleButton(Action action) {
        return new JToggleButton(action);
    }
}
