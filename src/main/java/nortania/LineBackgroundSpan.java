/*
 * Immutable value pairing a theme colour with a character range. Both ends are inclusive, so a
 * span of one character has start equal to end.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

/** Characters start..end (inclusive) whose lines get a background colour. */
final class LineBackgroundSpan {
    private final ThemeColor color;
    private final int start;
    private final int end;

    LineBackgroundSpan(@NotNull ThemeColor color, int start, int end) {
        this.color = color;
        this.start = start;
        this.end = end;
    }

    ThemeColor getColor() {
        return color;
    }

    int getStart() {
        return start;
    }

    int getEnd() {
        return end;
    }
}
