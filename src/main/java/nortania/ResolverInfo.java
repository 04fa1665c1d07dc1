/*
 * Holds the moved blocks that a Resolver produced.
 */
package nortania;

import java.util.List;

final class ResolverInfo {
    /**
     * Shared result with no moved blocks; List.of() returns a list that cannot be modified.
     */
    static final ResolverInfo EMPTY = new ResolverInfo(List.of());

    private final List<MovedBlock> blocks;

    ResolverInfo(List<MovedBlock> blocks) {
        this.blocks = blocks;
    }

    List<MovedBlock> getBlocks() {
        return blocks;
    }
}
