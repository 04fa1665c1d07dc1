/*
 * Static checks that throw UnexpectedStateException whenever a condition fails.
 */
package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Assert {
    private Assert() {
    }

    public static void check(boolean condition) {
        if (!condition) {
            throw new UnexpectedStateException();
        }
    }

    /**
     * Like check, but passes the given name to the exception.
     */
    public static void checkNamed(boolean condition, String name) {
        if (!condition) {
            throw new UnexpectedStateException(name);
        }
    }

    /**
     * Returns the value unchanged, so the check can sit inside an expression.
     */
    public static <T> @NotNull T notNull(@Nullable T value) {
        check(value != null);
        return value;
    }
}
