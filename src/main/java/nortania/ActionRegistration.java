/*
 * Holds one registered action's title, optional group and key accelerators; each setter returns
 * this so calls can chain after ActionRegistry.register.
 */
package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// A registered action; each accelerator is an SWT accelerator (modifiers | key).
public final class ActionRegistration {
    private final String title;
    private @Nullable String group;
    private int[] accelerators = {};

    ActionRegistration(@NotNull String title) {
        this.title = title;
    }

    public ActionRegistration setGroup(@Nullable String groupId) {
        group = groupId;
        return this;
    }

    public ActionRegistration setAccelerator(int mods, int key) {
        // Replaces any earlier accelerators with one combined value.
        accelerators = new int[]{mods | key};
        return this;
    }

    public ActionRegistration setAccelerators(int mods1, int key1, int mods2, int key2) {
        // Replaces any earlier accelerators with two combined values, giving the action two key
        // bindings.
        accelerators = new int[]{mods1 | key1, mods2 | key2};
        return this;
    }

    public @NotNull String getTitle() {
        return title;
    }

    public @Nullable String getGroup() {
        return group;
    }

    /**
     * Returns the internal array itself, empty until an accelerator is set.
     */
    public int[] getAccelerators() {
        return accelerators;
    }
}
