/*
 * Loads a text file as a list of lines that keep their terminators, and records three things:
 * whether any line opens a merge conflict marker, whether the text was cut at the read limit, and
 * which line ending the file uses. read does everything in one pass and hands the outcome to the
 * private constructor; the getters only return what it recorded. The bytes come from the caller's
 * cache when one is given, otherwise from disk. The abort signal is polled before each line so a
 * long split can be stopped.
 */
package nortania;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

final class ReadResult {
    /**
     * Counted in decoded chars, not bytes: 1 << 24 is 16,777,216 characters.
     */
    private static final int LIMIT = 1 << 24; // characters read at most
    /**
     * CRLF is listed first in the alternation so a "\r\n" pair matches as one break rather than
     * "\r" followed by an empty line ending in "\n".
     */
    private static final Pattern BREAK = Pattern.compile("\r\n|\r|\n");

    private final List<String> lines;
    private final boolean conflicts;
    private final boolean complete;
    private final LineEnding lineEnding;
    @Nullable private final TextFilter filter;

    private ReadResult(List<String> lines, boolean conflicts, boolean complete, LineEnding lineEnding, @Nullable TextFilter filter) {
        this.lines = lines;
        this.conflicts = conflicts;
        this.complete = complete;
        this.lineEnding = lineEnding;
        this.filter = filter;
    }

    /** Decodes (UTF-8) and splits into lines that keep their terminators; the filter is kept for comparing them. */
    static ReadResult read(TextFile file, @Nullable TextFilter filter, @Nullable LineEnding eolOverride, @Nullable byte[] cached,
                           boolean flag, int ignoreWhitespace, AbortSignal signal) throws IOException, CancelledException {
        // The whole file is decoded before the limit applies; a non-null cached array is used
        // instead of reading the path.
        String text = new String(cached != null ? cached : Files.readAllBytes(file.getPath()), StandardCharsets.UTF_8);
        boolean complete = text.length() <= LIMIT;
        if (!complete) {
            // After truncation the last kept line may lack its terminator.
            text = text.substring(0, LIMIT);
        }
        // An ignoreWhitespace of 0 keeps the given filter, possibly null; any other value replaces
        // it with a new filter of that mode.
        TextFilter lineFilter = TextFilter.adjust(filter, ignoreWhitespace);
        List<String> lines = new ArrayList<>();
        // DEFAULT means no break seen yet, and it stays DEFAULT for text without any break.
        LineEnding ending = LineEnding.DEFAULT;
        boolean conflicts = false;
        Matcher m = BREAK.matcher(text);
        // start jumps past each break, so "a\nb" yields "a\n" and "b", "a\n" yields only "a\n",
        // and empty text yields no lines.
        for (int start = 0; start < text.length(); ) {
            if (signal.isAborted()) {
                throw new CancelledException();
            }
            // Each find resumes after the previous match, keeping the matcher in step with start.
            boolean found = m.find();
            int end = found ? m.start() : text.length();
            String line = text.substring(start, end);
            String lineBreak = found ? m.group() : "";
            conflicts |= line.startsWith("<<<<<<< ");
            if (found) {
                LineEnding e = LineEnding.of(lineBreak);
                // The first break sets the kind and repeats keep it; "\n" then "\r\n" gives MIXED.
                ending = ending == LineEnding.DEFAULT || ending == e ? e : LineEnding.MIXED;
            }
            // Keeping the terminator means joining the lines gives back the (possibly truncated)
            // text.
            lines.add(line + lineBreak);
            start = found ? m.end() : end;
        }
        // An override replaces only the detected ending; lines and conflict flag are unaffected.
        return new ReadResult(lines, conflicts, complete, eolOverride != null ? eolOverride : ending, lineFilter);
    }

    /**
     * Returns the list built by read itself, not a copy.
     */
    List<String> getLines() {
        return lines;
    }

    boolean hasConflicts() {
        return conflicts;
    }

    boolean isComplete() {
        return complete;
    }

    LineEnding getLineEnding() {
        return lineEnding;
    }

    @Nullable
    TextFilter getFilter() {
        return filter;
    }
}
