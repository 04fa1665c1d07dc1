package nortania;

/** A half-open line range [from, to). */
class LineRange {
    private final int from;
    private final int to;

    LineRange(int from, int to) {
        this.from = from;
        this.to = to;
    }

    int getFrom() {
        return from;
    }

    int getTo() {
        return to;
    }
}
