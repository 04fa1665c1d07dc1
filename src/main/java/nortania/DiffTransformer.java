/*
 * Computes a new LineVisibility from sync data and the current visibility; both arguments and the
 * result are marked non-null.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

public interface DiffTransformer {
  @NotNull
  LineVisibility update(@NotNull SyncData syncData, @NotNull LineVisibility visibility);
}
