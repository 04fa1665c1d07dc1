package nortania;

/** File lines [from, to) of one side; invalid (from &lt; 0) when that side is absent. */
final class MovedRange extends LineRange {
    MovedRange(int from, int to) {
        super(from, to);
    }

    boolean isValid() {
        return getFrom() >= 0;
    }
}
