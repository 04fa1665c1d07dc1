package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TextReader {
    /** The already-loaded, filtered content of the file, or null to read it from disk. */
    @Nullable
    byte[] readCached(@NotNull TextFile file, @Nullable TextFilter filter);
}
