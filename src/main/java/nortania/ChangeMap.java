/*
 * Maps the rows of a combined line table to left and right line numbers and classifies each row as
 * left-only, right-only or both. It also answers position and fragment lookups for that table.
 * Row-to-side mapping comes from the inherited toLeftLine and toRightLine, position lookups go
 * through the LinePositions finder, and fragment lookups scan the right-hand fragment list.
 * TextMergeResult reads the index arrays and the finder directly when it applies inner and line
 * changes.
 */
package nortania;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChangeMap extends LineTable implements LineChangeModel {
    /**
     * Per-row index arrays that TextMergeResult reads directly: rightIndices maps a position row
     * to a compact row, and leftIndices is walked forward over -1 entries, so a value of -1 marks
     * a row with no mapping.
     */
    final int[] leftIndices;
    final int[] rightIndices;
    @NotNull private final List leftFragments;
    @NotNull private final List rightFragments;
    /**
     * The same finder serves getLineNumber and TextMergeResult's applyToPane, so both see the same
     * position model.
     */
    @NotNull final LinePositions positionFinder;

    ChangeMap(LineType[] defs, int[] lineToDef, int[] leftIndices, int[] rightIndices, String[] lines, Object[] extraLines, @NotNull List leftFragments, @NotNull List rightFragments, @NotNull LinePositions positionFinder, SyncData content) {
        super(defs, lineToDef, lines, extraLines, content, false);
        this.leftIndices = leftIndices;
        this.rightIndices = rightIndices;
        // Collections.unmodifiableList wraps the caller's list as a view without copying it, so
        // later changes to the original list still show through, but nothing can modify it through
        // this object.
        this.leftFragments = Collections.unmodifiableList(leftFragments);
        this.rightFragments = Collections.unmodifiableList(rightFragments);
        this.positionFinder = positionFinder;
    }

    @Override
    public int getRightLineNumber(int line) {
        return this.toRightLine(line);
    }

    @Override
    public int getLeftLineNumber(int line) {
        return this.toLeftLine(line);
    }

    @Override
    @NotNull
    public ChangeSide getChangeType(int line) {
        int leftCompactLine = this.toLeftLine(line);
        int rightCompactLine = this.toRightLine(line);
        // With no left fragments, every row counts as both sides, whatever the two line lookups
        // returned.
        if (this.leftFragments.isEmpty()) return (ChangeSide.both);

        // A non-negative compact line counts as present on that side. For example, left 3 and
        // right -1 gives left, left -1 and right 5 gives right, and -1 on both sides falls through
        // to both.
        if (leftCompactLine >= 0) {
            if (rightCompactLine >= 0) return(ChangeSide.both);

            return (ChangeSide.left);
        }

        if (rightCompactLine >= 0) return (ChangeSide.right);

        return (ChangeSide.both);
    }

    @Override
    public int getLineNumber(InnerLocation inner) {
        LinePosition position = this.positionFinder.find(inner);
        // Returns -1 when the finder has no position for the inner location.
        return position != null ? position.lineIndex : -1;
    }

    @Override
    @NotNull
    public List getFragments() {
        // Only the right-hand fragment list is exposed; the left list is used solely for the
        // emptiness test in getChangeType.
        return this.rightFragments;
    }

    @Override
    @Nullable
    public CombinedChangeBlock findFragmentAt(int rightCompactLineIndex) {
        // Linear scan over half-open ranges that returns the first match. A fragment from 3 to 5
        // matches rows 3 and 4 but not 5, and null comes back when no range contains the row.
        for (CombinedChangeBlock fragment : (List<CombinedChangeBlock>) this.rightFragments) {
            if (rightCompactLineIndex >= fragment.getFrom() && rightCompactLineIndex < fragment.getTo()) {
                return fragment;
            }
        }
        return null;
    }
}
