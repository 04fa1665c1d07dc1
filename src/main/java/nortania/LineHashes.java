package nortania;

import java.util.List;

/** An immutable list of lines with their terminators; equal when the lines are. */
final class LineHashes {
    private final List<String> lines;

    private LineHashes(List<String> lines) {
        this.lines = lines;
    }

    static LineHashes of(List lines) {
        return new LineHashes(List.copyOf((List<String>) lines));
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

    @Override
    public boolean equals(Object o) {
        return o instanceof LineHashes other && lines.equals(other.lines);
    }

    @Override
    public int hashCode() {
        return lines.hashCode();
    }
}
