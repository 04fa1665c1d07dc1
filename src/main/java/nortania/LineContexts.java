package nortania;

import java.util.List;
import java.util.function.BiConsumer;

/** Annotations below file lines; here "\ No newline at end of file" on a changed last line. */
final class LineContexts {
    static final String NO_NEWLINE = "\\ No newline at end of file";

    private final int leftLine;
    private final int rightLine;

    /** The annotated line per side, or -1. */
    LineContexts(int leftLine, int rightLine) {
        this.leftLine = leftLine;
        this.rightLine = rightLine;
    }

    void distribute(BiConsumer<Integer, List> left, BiConsumer<Integer, List> right, int leftCount, int rightCount) {
        if (leftLine >= 0 && leftLine < leftCount) {
            left.accept(leftLine, List.of(NO_NEWLINE));
        }
        if (rightLine >= 0 && rightLine < rightCount) {
            right.accept(rightLine, List.of(NO_NEWLINE));
        }
    }
}
