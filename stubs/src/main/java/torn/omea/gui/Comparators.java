// Stand-in for torn.omea.gui.Comparators, written from this project's calls.
package torn.omea.gui;

import java.util.Comparator;
import java.util.Set;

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

    /** Values of one comparable class in their order, nulls first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final Comparator<Object> comparable = Comparator.nullsFirst((a, b) -> ((Comparable) a).compareTo(b));

    /** Orders by the first comparator that tells the two apart. */
    public static Comparator<Object> layers(final Comparator<Object>[] comparators) {
        return new Comparator<Object>() {
            public int compare(Object a, Object b) {
                for (Comparator<Object> comparator : comparators) {
                    int order = comparator.compare(a, b);
                    if (order != 0) {
                        return order;
                    }
                }
                return 0;
            }
        };
    }

    /** Puts the objects the set contains before the others. */
    public static Comparator<Object> ContainedObjectFirst(final Set<Object> set) {
        return new Comparator<Object>() {
            public int compare(Object a, Object b) {
                return Boolean.compare(set.contains(b), set.contains(a));
            }
        };
    }
}
