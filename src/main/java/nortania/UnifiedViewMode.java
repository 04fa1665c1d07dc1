package nortania;

class UnifiedViewMode extends ModeAction {
    final ChangesView owner;

    UnifiedViewMode(ChangesView view, ActionHost host, boolean isEnabled) {
        this.owner = view;
        super(host, isEnabled);
    }

    @Override
    protected void updateState() {
        this.setSelected(this.owner.hasContent());
        this.setEnabled(!this.owner.loading);
    }

    @Override
    protected void perform() {
        this.owner.setLayout(this.owner.splitLayout);
        this.owner.compareView.getControl().setFocus();
        this.owner.settings.setBoolean("changesView.unified", false);
    }
}
