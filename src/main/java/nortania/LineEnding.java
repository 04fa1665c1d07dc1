/*
 * Names the line break styles. LF, CRLF and CR carry their break string, while DEFAULT and MIXED
 * carry none.
 */
package nortania;

import org.jetbrains.annotations.Nullable;

public enum LineEnding {
    DEFAULT(null), LF("\n"), CRLF("\r\n"), CR("\r"), MIXED(null);

    @Nullable private final String separator;

    LineEnding(@Nullable String separator) {
        this.separator = separator;
    }

    /** A writer for LF, CRLF and CR; null when no single break is known. */
    @Nullable
    ContentFilter supplyLineSeparatorWriter() {
        return separator != null ? new ContentFilter(separator) : null;
    }

    /**
     * Matches the exact separator, so "\n" gives LF and "\r\n" gives CRLF. Any other string falls
     * back to DEFAULT, because a null separator never equals it.
     */
    static LineEnding of(String lineBreak) {
        for (LineEnding ending : values()) {
            if (lineBreak.equals(ending.separator)) {
                return ending;
            }
        }
        return DEFAULT;
    }

    /**
     * A text ending in CRLF counts too, since it ends in "\n".
     */
    static boolean hasLineBreak(String text) {
        return text.endsWith("\n") || text.endsWith("\r");
    }
}
