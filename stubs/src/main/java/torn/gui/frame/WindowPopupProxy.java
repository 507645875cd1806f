// Stand-in for torn.gui.frame.WindowPopupProxy, written from this project's calls.
package torn.gui.frame;

import java.awt.Window;

import torn.dynamic.Factory;

/** A window created by a factory when first needed, and again after it was disposed. */
public class WindowPopupProxy {

    private final Factory factory;
    private Window window;

    WindowPopupProxy(Factory factory) {
        this.factory = factory;
    }

    public Window getWindow() {
        if (window == null || !window.isDisplayable()) {
            window = (Window) factory.createObject();
        }
        return window;
    }

    public void popupWindow() {
        getWindow().setVisible(true);
    }
}
