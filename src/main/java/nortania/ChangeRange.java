package nortania;

/** A column range [start, end) within one line. */
public final class ChangeRange {
    private final int start;
    private final int end;

    public ChangeRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
