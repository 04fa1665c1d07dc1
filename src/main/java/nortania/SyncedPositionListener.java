package nortania;

class SyncedPositionListener extends MutableTextViewSettings {
    final ChangesView owner;

    SyncedPositionListener(ChangesView view, TextViewSettings state) {
        this.owner = view;
        super(state);
    }

    @Override
    public void setTabWidth(int newOffset) {
        super.setTabWidth(newOffset);
        this.owner.leftView.setTabWidth(newOffset);
        this.owner.rightView.setTabWidth(newOffset);
        this.owner.compareView.setTabWidth(newOffset);
        this.owner.changeGutter.setTabWidth(newOffset);
    }

    @Override
    public void setOffset(int newOffset) {
        super.setOffset(newOffset);
        this.owner.leftView.setOffset(newOffset);
        this.owner.rightView.setOffset(newOffset);
        this.owner.compareView.setOffset(newOffset);
        this.owner.changeGutter.setOffset(newOffset);
    }
}
