/*
 * Tests whether a long lies in a range that includes both bounds.
 */
package nortania;

final class NumberUtil {
    /** min <= value <= max. */
    static boolean isInRange(long min, long value, long max) {
        return min <= value && value <= max;
    }
}
