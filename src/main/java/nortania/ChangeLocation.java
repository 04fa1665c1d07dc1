package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A moved part on one side, the target of a gutter arrow. */
final class ChangeLocation {
    private final Side side;
    private final InnerBlock block;

    private ChangeLocation(Side side, InnerBlock block) {
        this.side = side;
        this.block = block;
    }

    /** Null for a part with nothing to go to (no status). */
    static @Nullable ChangeLocation create(@NotNull Side side, @NotNull InnerBlock block) {
        return block.getStatus() == null ? null : new ChangeLocation(side, block);
    }

    @NotNull Side getSide() {
        return side;
    }

    @NotNull InnerBlock getBlock() {
        return block;
    }

    @NotNull ChangeSet getStatus() {
        return Assert.notNull(block.getStatus());
    }

    /** Whether the counterpart's first file line lies above this part's. */
    boolean isAbove() {
        MovedBlock moved = Assert.notNull(block.getMovedBlock());
        return moved.getSide(side.opposite()).getFrom() < moved.getSide(side).getFrom();
    }
}
