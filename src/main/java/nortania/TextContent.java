/*
 * Holds the lines of one side of a comparison as LineHashes built with an optional filter. It also
 * carries flags for a trailing newline, an initially unmerged state and mixed line breaks, plus
 * the line ending. The constructor normalises the line list before hashing so that the stored list
 * never ends in a line that hasLineBreak reports as broken.
 */
package nortania;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TextContent {
    final LineHashes lines;

    final boolean trailingNewline;
    private final boolean initiallyUnmerged;
    private final boolean hasMixedBreaks;
    final LineEnding lineEnding;

    /**
     * The raw list's last element is cast to String, so it must hold strings. For example, if
     * hasLineBreak is true for the last of three lines, four lines are hashed with "" as the
     * fourth, and an empty list becomes a single empty line.
     */
    public TextContent(List lines, boolean trailingNewline, boolean initiallyUnmerged, boolean hasMixedBreaks, @NotNull LineEnding lineEnding, @Nullable TextFilter filter) {
        this.hasMixedBreaks = hasMixedBreaks;
        this.lineEnding = lineEnding;
        // an empty list or a terminated last line gets a trailing empty line
        if (lines.isEmpty() || LineEnding.hasLineBreak((String)lines.getLast())) {
            // Copying before appending leaves the caller's list untouched, so an unmodifiable
            // input list still works.
            lines = new ArrayList(lines);
            lines.add("");
        }
        this.lines = LineHashes.of(lines, filter);
        this.trailingNewline = trailingNewline;
        this.initiallyUnmerged = initiallyUnmerged;
    }

    @NotNull
    public LineHashes getLines() {
        return lines;
    }

    public boolean isTrailingNewline() {
        return this.trailingNewline;
    }

    public boolean isInitiallyUnmerged() {
        return this.initiallyUnmerged;
    }

    public boolean hasMixedBreaks() {
        return hasMixedBreaks;
    }

    public boolean isPlain() {
        // True only when all three flags are false; any one set flag, for example mixed breaks
        // alone, makes the content non-plain.
        return !trailingNewline && !initiallyUnmerged && !hasMixedBreaks;
    }
}
