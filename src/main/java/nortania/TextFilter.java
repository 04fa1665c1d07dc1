package nortania;

import org.jetbrains.annotations.Nullable;

/** Filters line text for comparing: 1 drops trailing whitespace, 2 drops all whitespace. */
public final class TextFilter {
    private final int ignoreWhitespace;

    private TextFilter(int ignoreWhitespace) {
        this.ignoreWhitespace = ignoreWhitespace;
    }

    @Nullable
    public static TextFilter adjust(@Nullable TextFilter filter, int ignoreWhitespace) {
        return ignoreWhitespace == 0 ? filter : new TextFilter(ignoreWhitespace);
    }

    /** Filters a line without its terminator. */
    String apply(String line) {
        return ignoreWhitespace == 1 ? line.stripTrailing() : line.replaceAll("\\s+", "");
    }
}
