/*
 * Follows getCause links to the innermost throwable, stopping when a cause is absent or is the
 * throwable itself.
 */
package nortania;

final class ExceptionUtil {
    private ExceptionUtil() {
    }

    static Throwable getRootCause(Throwable t) {
        while (t.getCause() != null && t.getCause() != t) {
            t = t.getCause();
        }
        return t;
    }
}
