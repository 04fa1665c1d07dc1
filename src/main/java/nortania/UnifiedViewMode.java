/*
 * Toggle action whose checked state follows whether the view has content and which is disabled
 * while loading. Performing it switches the view to its split layout, focuses the compare pane and
 * stores false under the unified setting.
 */
package nortania;

class UnifiedViewMode extends ToggleActionBase {
    final ChangesView owner;

    UnifiedViewMode(ChangesView view, StateNotifier host, boolean initialValue) {
        this.owner = view;
        super(host, initialValue);
    }

    @Override
    protected void updateState() {
        this.setChecked(this.owner.hasContent());
        this.setEnabled(!this.owner.loading);
    }

    @Override
    protected void perform() {
        this.owner.setLayout(this.owner.splitLayout);
        this.owner.compareView.getTextWidget().setFocus();
        this.owner.settings.setBoolean("changesView.unified", false);
    }
}
