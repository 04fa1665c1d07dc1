/*
 * Bundles the two line-hash sequences of a diff, its sequence blocks and optional line contexts,
 * exactly as the constructor receives them.
 */
package nortania;

import java.util.List;

import org.jetbrains.annotations.Nullable;

final class RawDiff {
    final LineHashes left;
    final LineHashes right;
    private final List<SequenceBlock> blocks;
    /**
     * Null when no contexts were supplied; getContexts returns it unchanged.
     */
    @Nullable private final LineContexts contexts;

    RawDiff(LineHashes left, LineHashes right, List<SequenceBlock> blocks, @Nullable LineContexts contexts) {
        this.left = left;
        this.right = right;
        this.blocks = blocks;
        this.contexts = contexts;
    }

    List<SequenceBlock> getBlocks() {
        return blocks;
    }

    @Nullable
    LineContexts getContexts() {
        return contexts;
    }
}
