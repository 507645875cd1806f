// Stand-in for torn.gui.frame.WindowPopupManager, written from this project's calls.
package torn.gui.frame;

import torn.dynamic.Factory;
import torn.util.Function;

public class WindowPopupManager {

    /** One window at a time from the factory: the same one until it is disposed. */
    public static WindowPopupProxy reuseOneWindow(Factory factory) {
        return new WindowPopupProxy(factory);
    }

    /** Shows the factory's window, the same one until it is disposed. */
    public static Function invocation_createSingleWindow(Factory factory) {
        final WindowPopupProxy proxy = reuseOneWindow(factory);
        return new Function(0) {
            public Object invoke() {
                proxy.popupWindow();
                return null;
            }
        };
    }
}
