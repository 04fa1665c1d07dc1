package nortania;

import java.util.BitSet;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/** Which model rows are shown; hidden runs collapse into placeholder lines. Immutable. */
final class LineVisibility {
    private final SyncData data;
    private final BitSet visible;

    private LineVisibility(SyncData data, BitSet visible) {
        this.data = data;
        this.visible = visible;
    }

    /** All rows when disabled or without a diff; else the changed rows and their context rows. */
    static LineVisibility create(SyncData data, @Nullable List blocks, boolean enabled, VisibilityMode mode) {
        int count = data.getRowCount();
        BitSet visible = new BitSet(count);
        if (!enabled || blocks == null) {
            visible.set(0, count);
        } else {
            for (int m = 0; m < count; m++) {
                if (data.isChanged(m)) {
                    visible.set(Math.max(0, m - mode.context), Math.min(count, m + mode.context + 1));
                }
            }
        }
        return new LineVisibility(data, visible);
    }

    boolean isVisible(int modelRow) {
        return visible.get(modelRow);
    }

    /** Shows the whole hidden run containing the row of that left line (or, if negative, right line). */
    LineVisibility withChange(int leftLine, int rightLine, VisibilityChange change) {
        int row = leftLine >= 0 ? data.toSideLine(leftLine, Side.LEFT) : data.toSideLine(rightLine, Side.RIGHT);
        if (visible.get(row)) {
            return this;
        }
        int from = visible.previousSetBit(row) + 1;
        int to = visible.nextSetBit(row);
        BitSet copy = (BitSet) visible.clone();
        copy.set(from, to < 0 ? data.getRowCount() : to);
        return new LineVisibility(data, copy);
    }
}
