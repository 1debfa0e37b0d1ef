/*
 * Stand-in for androidx.constraintlayout.core.utils.GridCore (constraintlayout-core 1.1.0, not served;
 * the served 1.0.4 has no such class), carrying only the member the shrinker (R8) made up on it and
 * that app/comparators/ComparatorDispatcher calls: d, a comparison of two texts (natural order).
 */
package androidx.constraintlayout.core.utils;

public class GridCore {

    private GridCore() {
    }

    public static int d(String first, String second) {
        return first.compareTo(second);
    }
}
