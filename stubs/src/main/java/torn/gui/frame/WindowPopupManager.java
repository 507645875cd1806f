// Stand-in for torn.gui.frame.WindowPopupManager, written from this project's calls.
package torn.gui.frame;

import torn.dynamic.Factory;

public class WindowPopupManager {

    /** One window at a time from the factory: the same one until it is disposed. */
    public static WindowPopupProxy reuseOneWindow(Factory factory) {
        return new WindowPopupProxy(factory);
    }
}
