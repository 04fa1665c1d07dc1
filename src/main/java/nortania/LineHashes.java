package nortania;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/** An immutable list of lines with their terminators; equal when the lines are. */
final class LineHashes {
    private final List<String> lines;
    @Nullable private final TextFilter filter; // whitespace filter of the comparison keys

    private LineHashes(List<String> lines, @Nullable TextFilter filter) {
        this.lines = lines;
        this.filter = filter;
    }

    static LineHashes of(List lines) {
        return of(lines, null);
    }

    static LineHashes of(List lines, @Nullable TextFilter filter) {
        return new LineHashes(List.copyOf((List<String>) lines), filter);
    }

    int getCount() {
        return lines.size();
    }

    boolean isEmpty() {
        return lines.isEmpty();
    }

    String getLine(int index) {
        return lines.get(index);
    }

    /** The line as it is compared: filtered, with its terminator. */
    String getKey(int index) {
        String line = lines.get(index);
        if (filter == null) {
            return line;
        }
        String lineBreak = LineBreaks.getLineBreak(line);
        return filter.apply(line.substring(0, line.length() - lineBreak.length())) + lineBreak;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LineHashes other && lines.equals(other.lines);
    }

    @Override
    public int hashCode() {
        return lines.hashCode();
    }
}
