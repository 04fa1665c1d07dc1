/*
 * Settings object that stores each new tab width or offset through super and then passes the same
 * value to the left, right and compare panes and to the change gutter, so that all four stay in
 * step.
 */
package nortania;

class SyncedPositionListener extends MutableTextViewSettings {
    final ChangesView owner;

    SyncedPositionListener(ChangesView view, TextViewSettings state) {
        this.owner = view;
        super(state);
    }

    @Override
    public void setTabWidth(int tabWidth) {
        super.setTabWidth(tabWidth);
        this.owner.leftView.setTabWidth(tabWidth);
        this.owner.rightView.setTabWidth(tabWidth);
        this.owner.compareView.setTabWidth(tabWidth);
        this.owner.changeGutter.setTabWidth(tabWidth);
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
