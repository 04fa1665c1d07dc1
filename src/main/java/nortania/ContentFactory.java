/*
 * Abstract resolver that turns any content into ContentInfo for a diff context while reporting
 * progress; DEFAULT is an implementation that always returns ContentInfo.NONE.
 */
package nortania;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class ContentFactory {
    public static final ContentFactory DEFAULT = new EmptyContentFactory();

    static final List EMPTY_LIST = List.of();

    @NotNull
    public abstract ContentInfo resolve(@NotNull Object content, @NotNull DiffContext context, @NotNull ProgressMonitor monitor);
}
