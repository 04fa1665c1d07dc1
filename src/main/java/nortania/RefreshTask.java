/*
 * Refreshable action that calls its owning view's refresh when performed.
 */
package nortania;

class RefreshTask extends RefreshableAction {
    final ChangesView owner;

    RefreshTask(ChangesView view, StateNotifier refreshable) {
        this.owner = view;
        super(refreshable);
    }

    @Override
    protected void perform() {
        this.owner.refresh();
    }
}
