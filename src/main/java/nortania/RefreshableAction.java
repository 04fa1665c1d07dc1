/*
 * Base action whose updateEnabled runs each time the given StateNotifier fires its listeners.
 */
package nortania;

abstract class RefreshableAction extends UiAction {
    protected RefreshableAction(StateNotifier notifier) {
        notifier.addListener(this::updateEnabled);
    }
}
