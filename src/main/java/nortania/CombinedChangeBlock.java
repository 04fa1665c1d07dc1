/*
 * Holds one change block of the combined pane: its id, the boundaries from, middle and to, its
 * change type, an optional sequence block reference and a list of blocks. The list is stored and
 * exposed as given; the shorter constructor stores an empty immutable list.
 */
package nortania;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/** A change block in the combined pane: left part [from, middle), right part [middle, to). */
final class CombinedChangeBlock {
    private final int id;
    private final int from;
    private final int middle;
    private final int to;
    private final ChangeType type;
    @Nullable private final SequenceBlockRef seq;
    final List blocks;

    CombinedChangeBlock(int id, int from, int middle, int to, ChangeType type, @Nullable SequenceBlockRef seq) {
        this(id, from, middle, to, type, seq, List.of());
    }

    CombinedChangeBlock(int id, int from, int middle, int to, ChangeType type, @Nullable SequenceBlockRef seq, List blocks) {
        this.id = id;
        this.from = from;
        this.middle = middle;
        this.to = to;
        this.type = type;
        this.seq = seq;
        this.blocks = blocks;
    }

    int getId() {
        return id;
    }

    int getFrom() {
        return from;
    }

    int getMiddle() {
        return middle;
    }

    int getTo() {
        return to;
    }

    ChangeType getType() {
        return type;
    }

    @Nullable
    SequenceBlockRef getSequenceBlock() {
        return seq;
    }
}
