package nortania;

import org.jetbrains.annotations.NotNull;

// The host's handler for menu items of registered actions.
public interface ActionHandler {
    boolean isEnabled(@NotNull ActionId id);

    void perform(@NotNull ActionId id);
}
