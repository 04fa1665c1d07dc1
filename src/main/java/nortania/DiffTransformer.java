package nortania;

import org.jetbrains.annotations.NotNull;

public interface DiffTransformer {
  @NotNull
  DiffColoring transform(@NotNull LineMapping p1, @NotNull DiffColoring p2);
}
