// Stand-in for torn.omea.gui.Comparators, written from this project's calls.
package torn.omea.gui;

import java.util.Comparator;

public class Comparators {

    /** Nulls first, then values of one comparable class in their order, others by their text. */
    public static final Comparator<Object> default_ascending = new Comparator<Object>() {
        @SuppressWarnings({"unchecked", "rawtypes"})
        public int compare(Object a, Object b) {
            if (a == null || b == null) {
                return a == b ? 0 : a == null ? -1 : 1;
            }
            if (a instanceof Comparable && a.getClass() == b.getClass()) {
                return ((Comparable) a).compareTo(b);
            }
            return a.toString().compareTo(b.toString());
        }
    };
}
