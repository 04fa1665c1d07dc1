package nortania;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/** A part [from, to) of a change block in pane lines: DEFAULT, or MOVED with its MovedBlock. */
final class InnerBlock {
    private final InnerBlockType type;
    private final int from;
    private final int to;
    @Nullable private final MovedBlock moved;
    @Nullable private final List[] links;

    InnerBlock(InnerBlockType type, int from, int to, @Nullable MovedBlock moved, @Nullable List[] links) {
        this.type = type;
        this.from = from;
        this.to = to;
        this.moved = moved;
        this.links = links;
    }

    int getFrom() {
        return from;
    }

    int getTo() {
        return to;
    }

    boolean isModified() {
        return type == InnerBlockType.MOVED;
    }

    @Nullable
    MovedBlock getMovedBlock() {
        return moved;
    }

    /** The ChangeRanges of pane line from + local, or null. */
    @Nullable
    List getChanges(int local) {
        return links != null ? links[local] : null;
    }

    /** Null for a DEFAULT part; for a MOVED part the differences between its two ends (EMPTY for an exact move). */
    @Nullable
    ChangeSet getStatus() {
        if (type != InnerBlockType.MOVED) {
            return null;
        }
        LineLinks l = moved.getLinks();
        if (l == null) {
            return ChangeSet.EMPTY;
        }
        List left = flatten(l.getLeft());
        List right = flatten(l.getRight());
        return left.isEmpty() && right.isEmpty() ? ChangeSet.EMPTY : new ChangeSet(left, right);
    }

    private static List flatten(List[] lists) {
        List all = new ArrayList();
        for (List list : lists) {
            if (list != null) {
                all.addAll(list);
            }
        }
        return all;
    }
}
