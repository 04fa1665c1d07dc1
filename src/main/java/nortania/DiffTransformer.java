package nortania;

import org.jetbrains.annotations.NotNull;

public interface DiffTransformer {
  @NotNull
  LineVisibility update(@NotNull SyncData p1, @NotNull LineVisibility p2);
}
