package nortania;

import org.jetbrains.annotations.NotNull;

// The host's callback: opens the file shown on that side for editing.
public interface EditHandler {
    void edit(@NotNull Side side);
}
