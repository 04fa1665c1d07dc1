/*
 * UI action that activates its owning view by calling setActive(true).
 */
package nortania;

class EnableTask extends UiAction {
    final ChangesView owner;

    EnableTask(ChangesView view) {
        this.owner = view;
        super();
    }

    @Override
    protected void perform() {
        this.owner.setActive(true);
    }
}
