/*
 * Turns a line matching into the change blocks of a RawDiff and, on request, marks a changed
 * non-empty last line for the no-newline annotation. equalities gives each left line's matched
 * right line, or a negative value. Matched lines act as fences, and the lines between two
 * consecutive fences on each side become one SequenceBlock with inclusive bounds.
 */
package nortania;

import java.util.ArrayList;
import java.util.List;

final class DiffBuilder {
    private DiffBuilder() {
    }

    /** Every maximal gap between matched line pairs becomes a SequenceBlock. */
    static RawDiff build(LineHashes left, LineHashes right, TextMode mode, int[] equalities, DiffStrength strength,
                         boolean withContexts, CancelCheck signal) throws DiffCancelledException {
        int n = left.getCount(), m = right.getCount(), a = 0, b = 0;
        List<SequenceBlock> blocks = new ArrayList<>();
        // The pass at i == n pairs with j = m to close the trailing gap; e.g. n=3, m=3, equalities
        // {0,-1,2} yields the single block (1,1,1,1).
        for (int i = 0; i <= n; i++) {
            if (i < n && equalities[i] < 0) {
                continue;
            }
            int j = i < n ? equalities[i] : m;
            if (i > a || j > b) {
                signal.check(blocks.size());
                // A side with no lines gets to = from - 1, as in a pure insertion.
                blocks.add(new SequenceBlock(a, i - 1, b, j - 1));
            }
            a = i + 1;
            b = j + 1;
        }
        LineContexts contexts = null;
        if (withContexts && !blocks.isEmpty()) {
            SequenceBlock last = blocks.getLast();
            int l = noNewline(left, last.getLeftFrom(), last.getLeftTo());
            int r = noNewline(right, last.getRightFrom(), last.getRightTo());
            contexts = l >= 0 || r >= 0 ? new LineContexts(l, r) : null;
        }
        return new RawDiff(left, right, blocks, contexts);
    }

    /** The last line if it is non-empty and lies in [from, to]; else -1. */
    private static int noNewline(LineHashes lines, int from, int to) {
        int last = lines.getCount() - 1; // TextContent's last line has no break
        return last >= from && last <= to && !lines.getLine(last).isEmpty() ? last : -1;
    }
}
