// Stand-in for torn.util.CollectionUtils, written from this project's calls.
package torn.util;

import java.util.Arrays;

public class CollectionUtils {

    /** The items of both arrays in order; a null array has none. */
    public static Object[] join(Object[] first, Object[] second) {
        Object[] joined = Arrays.copyOf(first, first.length + (second != null ? second.length : 0));
        if (second != null) {
            System.arraycopy(second, 0, joined, first.length, second.length);
        }
        return joined;
    }
}
