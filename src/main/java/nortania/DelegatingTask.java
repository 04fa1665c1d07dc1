/*
 * UI action that runs its wrapped command each time it is performed; the view argument is not
 * kept.
 */
package nortania;

class DelegatingTask extends UiAction {
    final Command action;

    DelegatingTask(ChangesView view, Command action) {
        this.action = action;
        super();
    }

    @Override
    protected void perform() {
        this.action.execute();
    }
}
