package nortania;

import org.jetbrains.annotations.NotNull;

// Runs its listeners whenever the view's state changes.
interface StateNotifier {
    void addListener(@NotNull Runnable listener);
}
