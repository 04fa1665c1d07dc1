package nortania;

/** A changed range of file lines per side; "to" is inclusive, an empty side has to == from - 1. */
final class SequenceBlock {
    private final int leftFrom;
    private final int leftTo;
    private final int rightFrom;
    private final int rightTo;

    /**
     * Nothing checks the rule. With inclusive ends a side holds to - from + 1 lines, so 0 for an
     * empty side.
     */
    SequenceBlock(int leftFrom, int leftTo, int rightFrom, int rightTo) {
        this.leftFrom = leftFrom;
        this.leftTo = leftTo;
        this.rightFrom = rightFrom;
        this.rightTo = rightTo;
    }

    int getLeftFrom() {
        return leftFrom;
    }

    int getLeftTo() {
        return leftTo;
    }

    int getRightFrom() {
        return rightFrom;
    }

    int getRightTo() {
        return rightTo;
    }

    /**
     * Only LEFT picks the left values; every other side reads the right ones.
     */
    int getFrom(Side side) {
        return side.isLeft() ? leftFrom : rightFrom;
    }

    int getTo(Side side) {
        return side.isLeft() ? leftTo : rightTo;
    }
}
