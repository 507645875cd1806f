// Stand-in for torn.util.Disposables, written from this project's calls.
package torn.util;

import java.util.ArrayList;
import java.util.List;

/** Disposables that are disposed together, the last added first. */
public class Disposables {

    private final List<Disposable> items = new ArrayList<Disposable>();

    public synchronized void add(Disposable item) {
        items.add(item);
    }

    public synchronized void disposeAll() {
        for (int i = items.size() - 1; i >= 0; i--) {
            items.get(i).dispose();
        }
        items.clear();
    }
}
