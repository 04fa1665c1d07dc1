/*
 * Editable copy of a TextViewSettings: the constructor reads the tab width and offset once, and
 * setter calls change only this copy.
 */
package nortania;

class MutableTextViewSettings implements TextViewSettings {
    private int tabWidth;
    private int offset;

    MutableTextViewSettings(TextViewSettings state) {
        tabWidth = state.getTabWidth();
        offset = state.getOffset();
    }

    @Override
    public int getTabWidth() {
        return tabWidth;
    }

    @Override
    public int getOffset() {
        return offset;
    }

    public void setTabWidth(int tabWidth) {
        this.tabWidth = tabWidth;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
