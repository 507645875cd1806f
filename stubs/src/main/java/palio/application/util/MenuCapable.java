// Stand-in for palio.application.util.MenuCapable, written from this project's calls.
package palio.application.util;

import javax.swing.JMenuItem;

/** Makes a menu element when a menu is built. */
public interface MenuCapable {

    JMenuItem createMenuElement();
}
