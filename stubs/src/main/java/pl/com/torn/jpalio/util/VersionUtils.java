// Stand-in for pl.com.torn.jpalio.util.VersionUtils, written from this project's calls.
package pl.com.torn.jpalio.util;

public class VersionUtils {

    /** Compares dotted versions part by part: above 0 when a is newer than b; a missing version is the oldest. */
    public static int compareVersions(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? Integer.parseInt(left[i].trim()) : 0;
            int r = i < right.length ? Integer.parseInt(right[i].trim()) : 0;
            if (l != r) {
                return l < r ? -1 : 1;
            }
        }
        return 0;
    }
}
