// Stand-in for torn.omea.utils.TimeoutExecutor, written from this project's calls.
package torn.omea.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import torn.util.Timeout;

/** Gathers objects and hands the batch to the task once no object came for the timeout. */
public class TimeoutExecutor {

    /** Receives a gathered batch. */
    public interface Task {
        void performObjects(Collection objects) throws Throwable;
    }

    private final List<Object> objects = new ArrayList<Object>();
    private final Timeout timeout;

    public TimeoutExecutor(int timeoutMs, final Task task) {
        timeout = new Timeout(timeoutMs, new Runnable() {
            public void run() {
                List<Object> batch;
                synchronized (objects) {
                    batch = new ArrayList<Object>(objects);
                    objects.clear();
                }
                try {
                    task.performObjects(batch);
                } catch (Throwable e) {
                    Logger.getLogger("torn.omea").log(Level.WARNING, "Task failed", e);
                }
            }
        });
    }

    public void addObject(Object object) {
        synchronized (objects) {
            objects.add(object);
        }
        timeout.start();
    }
}
