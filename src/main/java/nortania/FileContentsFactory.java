package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FileContentsFactory {
    Object createFileContents(@NotNull TextContent left, @NotNull TextContent right,
                              boolean leftReadOnly, boolean rightReadOnly, @Nullable String label,
                              @Nullable FileKey leftRootFile, @Nullable FileKey rightRootFile,
                              @Nullable ContentFilter leftFilter, @Nullable ContentFilter rightFilter,
                              @NotNull LineEnding leftSeparator, @NotNull LineEnding rightSeparator,
                              @NotNull LineEnding leftEncodingSeparator, @NotNull LineEnding rightEncodingSeparator,
                              @Nullable LineEnding leftFallbackSeparator, @Nullable LineEnding rightFallbackSeparator,
                              boolean ignoreEol);
}
