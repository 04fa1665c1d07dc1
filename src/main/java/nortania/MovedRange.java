package nortania;

/** File lines [from, to) of one side; invalid (from &lt; 0) when that side is absent. */
final class MovedRange {
    private final int from;
    private final int to;

    MovedRange(int from, int to) {
        this.from = from;
        this.to = to;
    }

    int getFrom() {
        return from;
    }

    int getTo() {
        return to;
    }

    boolean isValid() {
        return from >= 0;
    }
}
