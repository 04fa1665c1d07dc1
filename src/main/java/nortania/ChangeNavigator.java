/*
 * Change handler that passes navigate, apply and canApply for a change location straight to the
 * owning view's change gutter and adds no logic of its own.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

class ChangeNavigator implements ChangeHandler {
    final ChangesView owner;

    ChangeNavigator(ChangesView view) {
        this.owner = view;
    }

    @Override
    public void navigate(@NotNull ChangeLocation blockInfo) {
        this.owner.changeGutter.navigateTo(blockInfo);
    }

    @Override
    public void apply(@NotNull ChangeLocation blockInfo) {
        this.owner.changeGutter.apply(blockInfo);
    }

    @Override
    public boolean canApply(@NotNull ChangeLocation blockInfo) {
        return this.owner.changeGutter.canApply(blockInfo);
    }
}
