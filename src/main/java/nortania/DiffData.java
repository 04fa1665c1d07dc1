/*
 * Immutable holder bundling one diff result: its blocks and strength, the optional last-line
 * annotations and the resolver's output.
 */
package nortania;

import org.jetbrains.annotations.Nullable;

final class DiffData {
    private final DiffContents diffContents;
    /**
     * Null when there is no last line to annotate.
     */
    @Nullable private final LineContexts contexts;
    private final ResolverInfo resolverInfo;

    DiffData(DiffContents diffContents, @Nullable LineContexts contexts, ResolverInfo resolverInfo) {
        this.diffContents = diffContents;
        this.contexts = contexts;
        this.resolverInfo = resolverInfo;
    }

    DiffContents getDiffContents() {
        return diffContents;
    }

    @Nullable
    LineContexts getContexts() {
        return contexts;
    }

    ResolverInfo getResolverInfo() {
        return resolverInfo;
    }
}
