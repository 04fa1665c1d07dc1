/*
 * Defers one navigation: run asks the ChangeHandler to navigate to the location fixed at
 * construction.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

final class NavigateRunnable implements Runnable {
    private final ChangeHandler navigator;
    private final ChangeLocation target;

    NavigateRunnable(@NotNull ChangeHandler navigator, @NotNull ChangeLocation target) {
        this.navigator = navigator;
        this.target = target;
    }

    @Override
    public void run() {
        navigator.navigate(target);
    }
}
