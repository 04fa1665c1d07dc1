/*
 * Small helpers for null-or-empty tests, right padding and counting characters.
 */
package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class StringUtil {
    static boolean isEmpty(@Nullable String s) {
        return s == null || s.isEmpty();
    }

    @NotNull
    static String padRight(@NotNull String s, int length, char pad) {
        // The pad count is clamped at zero: padRight("ab", 4, '.') gives "ab..", and a longer
        // string is returned unchanged.
        return s + String.valueOf(pad).repeat(Math.max(0, length - s.length()));
    }

    static int count(@NotNull CharSequence s, char c) {
        // Counts UTF-16 chars, so c cannot match half of a surrogate pair.
        return (int) s.chars().filter(it -> it == c).count();
    }
}
