// Stand-in for palio.application.util.GUICreator, written from this project's calls.
package palio.application.util;

import javax.swing.Action;
import javax.swing.JToggleButton;

public class GUICreator {

    public static JToggleButton createToggleButton(Action action) {
        return new JToggleButton(action);
    }
}
