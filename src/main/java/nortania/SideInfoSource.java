/*
 * Supplies the diff context and a display label for each side.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

public interface SideInfoSource {
    @NotNull
    DiffContext getContext();

    @NotNull
    String getLabel(@NotNull Side side);
}
