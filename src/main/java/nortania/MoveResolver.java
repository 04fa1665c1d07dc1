/*
 * Finds moved text by matching the left lines of each change block against the right lines of
 * every other block. Lines are compared by HashedSequences ids, which come from their filtered
 * keys. Used-flags on each side stop a line from joining more than one move. Each match becomes an
 * exact MovedBlock with half-open ranges, and all of them are collected into a ResolverInfo.
 */
package nortania;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Move detection: runs of at least 2 identical lines removed in one block and added in another. */
final class MoveResolver implements Resolver {
    private static final int MIN_LINES = 2;

    @Override
    public ResolverInfo resolve(Object identity, RawDiff diff, CancelCheck signal) throws DiffCancelledException {
        HashedSequences ids = new HashedSequences(diff.left, diff.right);
        boolean[] usedLeft = new boolean[ids.left.length];
        boolean[] usedRight = new boolean[ids.right.length];
        List<MovedBlock> moves = new ArrayList<>();
        for (SequenceBlock a : diff.getBlocks()) {
            for (SequenceBlock b : diff.getBlocks()) {
                // A block is never paired with itself.
                if (a == b) {
                    continue;
                }
                for (int i = a.getLeftFrom(); i <= a.getLeftTo(); i++) {
                    signal.check(i);
                    // First fit: the first right start that gives a run of MIN_LINES or more wins,
                    // not the longest run.
                    for (int j = b.getRightFrom(); j <= b.getRightTo(); j++) {
                        int k = 0;
                        while (i + k <= a.getLeftTo() && j + k <= b.getRightTo() && !usedLeft[i + k] && !usedRight[j + k]
                               && ids.left[i + k] == ids.right[j + k]) {
                            k++;
                        }
                        if (k >= MIN_LINES) {
                            Arrays.fill(usedLeft, i, i + k, true);
                            Arrays.fill(usedRight, j, j + k, true);
                            // Half-open ranges: a run of 3 from left 5 and right 12 gives [5,8)
                            // and [12,15).
                            moves.add(new MovedBlock(new MovedRange(i, i + k), new MovedRange(j, j + k), new LineLinks(exact(k), exact(k))));
                            // Together with the loop's i++, the next try starts at i + k, past the
                            // matched lines.
                            i += k - 1;
                            break;
                        }
                    }
                }
            }
        }
        return new ResolverInfo(moves);
    }

    /** An exact move: no changed columns on any line. */
    private static List[] exact(int count) {
        List[] lists = new List[count];
        Arrays.fill(lists, List.of());
        return lists;
    }
}
