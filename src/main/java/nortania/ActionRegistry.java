package nortania;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// The host's actions by id: title, group and accelerators, for its menus and key bindings.
public class ActionRegistry {
    private final Map<ActionId, ActionRegistration> actions = new HashMap<>();

    public ActionRegistration register(@NotNull ActionId id, @NotNull String title) {
        ActionRegistration registration = new ActionRegistration(title);
        actions.put(id, registration);
        return registration;
    }

    public @Nullable ActionRegistration get(@NotNull ActionId id) {
        return actions.get(id);
    }
}
