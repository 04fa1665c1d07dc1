package nortania;

import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/** A key binding of a LineSpacingText; returns true when it handled the key. */
public interface KeyAction {
    boolean perform(@NotNull LineSpacingText text, @NotNull Event e);
}
