/*
 * Stores one change block's position in both side panes, its change type, the SequenceBlock it
 * came from if any, and the inner parts of each side, all fixed at construction. The accessors
 * that take a Side pick the left or right value, so callers can handle both panes with one piece
 * of code.
 */
package nortania;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A change block in the side panes: pane-line ranges [from, to) per side, with its inner parts. */
final class SideChangeBlock {
    private final int id;
    private final int leftFrom;
    private final int leftTo;
    private final int rightFrom;
    private final int rightTo;
    private final ChangeType type;
    /**
     * Null when the block was not made from a SequenceBlock.
     */
    @Nullable private final SequenceBlockRef seq;
    /**
     * Raw lists that getBlocks returns as stored; the seven-argument constructor passes List.of(),
     * which cannot be modified.
     */
    private final List leftBlocks;
    private final List rightBlocks;

    /**
     * For a block that has no inner parts.
     */
    SideChangeBlock(int id, int leftFrom, int leftTo, int rightFrom, int rightTo, ChangeType type, @Nullable SequenceBlockRef seq) {
        this(id, leftFrom, leftTo, rightFrom, rightTo, type, seq, List.of(), List.of());
    }

    SideChangeBlock(int id, int leftFrom, int leftTo, int rightFrom, int rightTo, ChangeType type, @Nullable SequenceBlockRef seq,
                    List leftBlocks, List rightBlocks) {
        this.id = id;
        this.leftFrom = leftFrom;
        this.leftTo = leftTo;
        this.rightFrom = rightFrom;
        this.rightTo = rightTo;
        this.type = type;
        this.seq = seq;
        this.leftBlocks = leftBlocks;
        this.rightBlocks = rightBlocks;
    }

    int getId() {
        return id;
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
     * Example: with leftFrom 3 and leftTo 5, getFrom(LEFT) is 3 and getTo(LEFT) is 5, so the block
     * spans two left pane lines; RIGHT reads the right pair.
     */
    int getFrom(@NotNull Side side) {
        return side.isLeft() ? leftFrom : rightFrom;
    }

    int getTo(@NotNull Side side) {
        return side.isLeft() ? leftTo : rightTo;
    }

    ChangeType getType() {
        return type;
    }

    @Nullable
    SequenceBlockRef getSequenceBlock() {
        return seq;
    }

    /** The inner parts (InnerBlocks) on that side, in order. */
    @NotNull
    List getBlocks(@NotNull Side side) {
        return side.isLeft() ? leftBlocks : rightBlocks;
    }
}
