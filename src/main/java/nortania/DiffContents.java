package nortania;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/** The diff blocks (SequenceBlocks; null when no diff was computed) and the strength they were computed with. */
final class DiffContents {
    @Nullable private final List blocks;
    final DiffStrength strength;

    DiffContents(@Nullable List blocks, DiffStrength strength) {
        this.blocks = blocks;
        this.strength = strength;
    }

    @Nullable
    List getBlocks() {
        return blocks;
    }
}
