/*
 * Action that opens a go-to-line dialog for the view's line cursor and moves the cursor to the
 * chosen line. Its enabled state is computed once in the constructor and recomputed whenever the
 * view's state listeners fire.
 */
package nortania;

class ScrollSyncTask extends UiAction {
    final WindowContext source;
    final ChangesView owner;

    ScrollSyncTask(ChangesView view, WindowContext source) {
        this.owner = view;
        this.source = source;
        super();
        this.updateEnabled();
        view.stateListeners.add(this::updateEnabled);
    }

    @Override
    protected boolean isEnabled() {
        // Enabled only when the view has non-empty content and is not loading.
        return this.owner.hasContent()
                && !this.owner.loading
                && this.owner.content != null
                && !this.owner.content.isEmpty();
    }

    @Override
    protected void perform() {
        LineCursor cursor = this.owner.getLineCursor();
        if (this.owner.content == null) {
            return;
        }
        if (cursor == null) {
            return;
        }

        // The chosen line is applied only when it lies within the cursor's line count; any other
        // value is dropped.
        GoToLineDialog.open(cursor.getLineCount(), cursor.getLine(), this.source, line -> {
            if (NumberUtil.isInRange(0L, line, cursor.getLineCount() - 1)) {
                cursor.setLine(line);
            }
        });
    }
}
