package nortania;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class TextContent {
    final LineList lines;

    final boolean trailingNewline;
    private final boolean hasCarriageReturn;
    private final boolean hasMixedBreaks;
    final LineSeparator separator;

    public TextContent(List lines, boolean trailingNewline, boolean hasCarriageReturn, boolean hasMixedBreaks, @NotNull LineSeparator separator) {
        this.hasMixedBreaks = hasMixedBreaks;
        this.separator = separator;
        // an empty list or a terminated last line gets a trailing empty line
        if (lines.isEmpty() || LineSeparator.hasLineEnd((String)lines.getLast())) {
            lines = new ArrayList(lines);
            lines.add("");
        }
        this.lines = LineList.of(lines);
        this.trailingNewline = trailingNewline;
        this.hasCarriageReturn = hasCarriageReturn;
    }

    @NotNull
    public LineList getLines() {
        return lines;
    }

    public boolean isTrailingNewline() {
        return this.trailingNewline;
    }

    public boolean hasCarriageReturns() {
        return this.hasCarriageReturn;
    }

    public boolean hasMixedBreaks() {
        return hasMixedBreaks;
    }

    public boolean isPlain() {
        return !trailingNewline && !hasCarriageReturn && !hasMixedBreaks;
    }
}
