/*
 * Factory that ignores the content, context and monitor and always returns ContentInfo.NONE;
 * ContentFactory.DEFAULT is an instance of it.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

class EmptyContentFactory extends ContentFactory {
    @NotNull
    @Override
    public ContentInfo resolve(@NotNull Object content, @NotNull DiffContext context, @NotNull ProgressMonitor monitor) {
        return ContentInfo.NONE;
    }
}
