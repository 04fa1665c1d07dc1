package nortania;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A gutter arrow over lines startLine..endLine (inclusive); a null background means no fill. */
record ChangeArrow(@NotNull ArrowShape shape, @Nullable Color background, @NotNull Color foreground,
                   @NotNull Color borderColor, @Nullable Runnable navigation, @Nullable Runnable apply,
                   int startLine, int endLine) {
}
