package nortania;

import org.jetbrains.annotations.NotNull;

/** Answers clicks on a change arrow. */
interface ChangeHandler {
    void navigate(@NotNull ChangeLocation location);

    void apply(@NotNull ChangeLocation location);

    boolean canApply(@NotNull ChangeLocation location);
}
