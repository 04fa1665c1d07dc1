package nortania;

class RefreshTask extends RefreshableAction {
    final ChangesView owner;

    RefreshTask(ChangesView view, Refreshable refreshable) {
        this.owner = view;
        super(refreshable);
    }

    @Override
    protected void perform() {
        this.owner.refresh();
    }
}
