// Stand-in for torn.util.Disposable, written from this project's calls.
package torn.util;

public interface Disposable {

    void dispose();
}
