/*
 * Factory that builds file contents from two TextContent sides and returns them as a plain Object.
 */
package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FileContentsFactory {
    /**
     * The first eleven parameters line up with ContentComparison's constructor. Charsets are
     * absent; each side instead adds a required encoding separator and an optional fallback
     * separator.
     */
    Object createFileContents(@NotNull TextContent left, @NotNull TextContent right,
                              boolean leftEditable, boolean rightEditable, @Nullable String label,
                              @Nullable FileKey leftSource, @Nullable FileKey rightSource,
                              @Nullable ContentFilter leftFilter, @Nullable ContentFilter rightFilter,
                              @NotNull LineEnding leftSeparator, @NotNull LineEnding rightSeparator,
                              @NotNull LineEnding leftEncodingSeparator, @NotNull LineEnding rightEncodingSeparator,
                              @Nullable LineEnding leftFallbackSeparator, @Nullable LineEnding rightFallbackSeparator,
                              boolean ignoreEol);
}
