/*
 * Builds model rows from the diff blocks of two line lists and answers the lookups the panes need
 * between rows and side lines. create writes a row for each pair of equal lines and, for each
 * block, left-only rows followed by right-only rows; the constructor then inverts these into maps
 * from side line to model row. Views from getSideView and getCombinedView read the same arrays
 * through the inner View class, so all of them agree with one another.
 */
package nortania;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/** The aligned rows of two texts: model row m pairs left line rowLeft[m] with right line rowRight[m] (-1: none). */
final class SyncData {
    /**
     * Line texts of each side, copied out of the LineHashes by create.
     */
    private final List<String> left;
    private final List<String> right;
    /**
     * Context lists indexed by side line and read by View.getMetadata; an entry may be null.
     */
    private final List[] leftContext;
    private final List[] rightContext;
    private final int[] rowLeft;
    private final int[] rowRight;
    /**
     * Inverse maps filled by the constructor: leftRow[l] is the model row that holds left line l.
     */
    private final int[] leftRow;
    private final int[] rightRow;

    private SyncData(List<String> left, List<String> right, List[] leftContext, List[] rightContext, int[] rowLeft, int[] rowRight) {
        this.left = left;
        this.right = right;
        this.leftContext = leftContext;
        this.rightContext = rightContext;
        this.rowLeft = rowLeft;
        this.rowRight = rowRight;
        leftRow = new int[left.size()];
        rightRow = new int[right.size()];
        for (int m = 0; m < rowLeft.length; m++) {
            if (rowLeft[m] >= 0) {
                leftRow[rowLeft[m]] = m;
            }
            if (rowRight[m] >= 0) {
                rightRow[rowRight[m]] = m;
            }
        }
    }

    /** Blocks (SequenceBlocks, "to" inclusive) give the one-sided rows; null pairs the lines by index. */
    static SyncData create(LineHashes left, LineHashes right, Token[][] leftTokens, Token[][] rightTokens,
                           @Nullable List blocks, List[] leftContext, List[] rightContext, TextMode textMode, ChangeSet changes) {
        int nL = left.getCount();
        int nR = right.getCount();
        // Each row written below takes at least one line, so nL + nR rows are enough; the arrays
        // are trimmed to n at the end.
        int[] rl = new int[nL + nR];
        int[] rr = new int[nL + nR];
        int n = 0;
        // Without blocks, line i pairs with line i and the longer side ends in one-sided rows: 3
        // left and 2 right lines give (0,0), (1,1), (2,-1).
        if (blocks == null) {
            for (; n < Math.max(nL, nR); n++) {
                rl[n] = n < nL ? n : -1;
                rr[n] = n < nR ? n : -1;
            }
        } else {
            int a = 0;
            int b = 0;
            // Example: 4 left and 3 right lines with one block over left 1..2 and right 1..1 give
            // rows (0,0), (1,-1), (2,-1), (-1,1), (3,2); leftRow becomes [0,1,2,4] and rightRow
            // becomes [0,3,4].
            for (SequenceBlock block : (List<SequenceBlock>) blocks) {
                // Lines before a block pair off one to one, so both counters advance together.
                for (; a < block.getLeftFrom(); n++) {
                    rl[n] = a++;
                    rr[n] = b++;
                }
                for (int l = block.getLeftFrom(); l <= block.getLeftTo(); l++, n++) {
                    rl[n] = l;
                    rr[n] = -1;
                }
                for (int r = block.getRightFrom(); r <= block.getRightTo(); r++, n++) {
                    rl[n] = -1;
                    rr[n] = r;
                }
                // An empty range on one side, with to one less than from, leaves that side's
                // counter where it was.
                a = block.getLeftTo() + 1;
                b = block.getRightTo() + 1;
            }
            // The remaining lines pair up until the left side runs out.
            for (; a < nL; n++) {
                rl[n] = a++;
                rr[n] = b++;
            }
        }
        return new SyncData(lines(left), lines(right), leftContext, rightContext, Arrays.copyOf(rl, n), Arrays.copyOf(rr, n));
    }

    private static List<String> lines(LineHashes hashes) {
        List<String> lines = new ArrayList<>(hashes.getCount());
        for (int i = 0; i < hashes.getCount(); i++) {
            lines.add(hashes.getLine(i));
        }
        return lines;
    }

    List<String> getLines(Side side) {
        return side.isLeft() ? left : right;
    }

    /**
     * A side view has one row per line of that side, in line order, mapped to model rows through
     * leftRow or rightRow, and it shows that side's text.
     */
    SyncView getSideView(Side side) {
        return new View(side.isLeft() ? leftRow : rightRow, side);
    }

    /**
     * The combined view lists every model row and shows right text, falling back to left text on
     * rows that have no right line.
     */
    SyncView getCombinedView() {
        return new View(null, Side.RIGHT);
    }

    /**
     * removed counts rows with no right line and added counts rows with no left line; the example
     * in create gives 2 removed and 1 added.
     */
    DiffStatistics getStatistics() {
        int removed = 0;
        int added = 0;
        for (int m = 0; m < rowLeft.length; m++) {
            removed += rowRight[m] < 0 ? 1 : 0;
            added += rowLeft[m] < 0 ? 1 : 0;
        }
        return new DiffStatistics(removed, added);
    }

    /** Whether model row m lacks a line on one side. */
    boolean isChanged(int m) {
        return rowLeft[m] < 0 || rowRight[m] < 0;
    }

    int getRowCount() {
        return rowLeft.length;
    }

    /** The model row of that side line. */
    int toSideLine(int sideLine, Side side) {
        return (side.isLeft() ? leftRow : rightRow)[sideLine];
    }

    /**
     * Model rows serve directly as base lines here.
     */
    int toBaseLine(int combinedRow) {
        return combinedRow;
    }

    /**
     * Returns the model row unchanged, whatever first is.
     */
    int toCompactLine(int modelRow, boolean first) {
        return modelRow;
    }

    /** The side line of model row m, or of the nearest row in direction bias (then the other way) that has one. */
    int toSideCompactLine(int modelRow, Side side, int bias) {
        int[] lines = side.isLeft() ? rowLeft : rowRight;
        for (int dir : new int[]{bias, -bias}) {
            for (int m = modelRow; m >= 0 && m < lines.length; m += dir) {
                if (lines[m] >= 0) {
                    return lines[m];
                }
            }
        }
        return -1;
    }

    /**
     * Reads the enclosing SyncData's arrays; rows decides which model rows appear and in what
     * order.
     */
    private final class View implements SyncView {
        @Nullable private final int[] rows; // view row -> model row; null: identity
        private final Side textSide;

        View(@Nullable int[] rows, Side textSide) {
            this.rows = rows;
            this.textSide = textSide;
        }

        public int getCount() {
            return rows != null ? rows.length : rowLeft.length;
        }

        public int getLeftLineCount() {
            return left.size();
        }

        public int getRightLineCount() {
            return right.size();
        }

        public int getModelLine(int row) {
            return rows != null ? rows[row] : row;
        }

        public int getLeftLine(int row) {
            return rowLeft[getModelLine(row)];
        }

        public int getRightLine(int row) {
            return rowRight[getModelLine(row)];
        }

        public String getText(int row) {
            Side side = shownSide(row);
            // Rows built by create have a line on at least one side, so the side that shownSide
            // picks has a valid line index.
            return getLines(side).get(lineOf(row, side));
        }

        public Object[] getMetadata(int row) {
            Side side = shownSide(row);
            List context = (side.isLeft() ? leftContext : rightContext)[lineOf(row, side)];
            // A null context list yields an empty array.
            return context != null ? context.toArray() : new Object[0];
        }

        /** The side whose line the row shows: textSide, unless the row has none there. */
        private Side shownSide(int row) {
            return lineOf(row, textSide) >= 0 ? textSide : textSide.opposite();
        }

        private int lineOf(int row, Side side) {
            return side.isLeft() ? getLeftLine(row) : getRightLine(row);
        }
    }
}
