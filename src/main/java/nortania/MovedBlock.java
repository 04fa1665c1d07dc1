/*
 * Immutable pair of a left and a right MovedRange plus optional per-line change lists; getSide
 * picks the range for a Side.
 */
package nortania;

import org.jetbrains.annotations.Nullable;

/** Lines moved from the left range to the right range. */
final class MovedBlock {
    private final MovedRange left;
    private final MovedRange right;
    /**
     * When null, InnerBlock.getStatus treats the move as exact.
     */
    @Nullable private final LineLinks links;

    MovedBlock(MovedRange left, MovedRange right, @Nullable LineLinks links) {
        this.left = left;
        this.right = right;
        this.links = links;
    }

    MovedRange getLeft() {
        return left;
    }

    MovedRange getRight() {
        return right;
    }

    MovedRange getSide(Side side) {
        return side.isLeft() ? left : right;
    }

    @Nullable
    LineLinks getLinks() {
        return links;
    }
}
