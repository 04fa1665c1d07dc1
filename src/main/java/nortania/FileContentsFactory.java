package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FileContentsFactory {
    Object createFileContents(@NotNull TextContent left, @NotNull TextContent right,
                              boolean leftReadOnly, boolean rightReadOnly, @Nullable String label,
                              @Nullable RootFile leftRootFile, @Nullable RootFile rightRootFile,
                              @Nullable ContentFilter leftFilter, @Nullable ContentFilter rightFilter,
                              @NotNull LineSeparator leftSeparator, @NotNull LineSeparator rightSeparator,
                              @NotNull LineSeparator leftEncodingSeparator, @NotNull LineSeparator rightEncodingSeparator,
                              @Nullable LineSeparator leftFallbackSeparator, @Nullable LineSeparator rightFallbackSeparator,
                              boolean ignoreEol);
}
