// Stand-in for palio.application.gui.SharedBorders, written from this project's calls.
package palio.application.gui;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class SharedBorders {

    public static final Border empty2Pixels = BorderFactory.createEmptyBorder(2, 2, 2, 2);
}
