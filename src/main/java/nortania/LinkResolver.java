package nortania;

import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The host's handling of the links found by LinkHandler. */
public interface LinkResolver {
    void open(@NotNull String url, @NotNull Object linkText);

    void fillMenu(@NotNull String url, @NotNull Object linkText, @NotNull MenuBuilder menu, @NotNull StyledText text);

    @Nullable String getToolTip(@NotNull String url);
}
