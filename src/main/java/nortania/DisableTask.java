/*
 * UI action that deactivates its owning view by calling setActive(false).
 */
package nortania;

class DisableTask extends UiAction {
    final ChangesView owner;

    DisableTask(ChangesView view) {
        this.owner = view;
        super();
    }

    @Override
    protected void perform() {
        this.owner.setActive(false);
    }
}
