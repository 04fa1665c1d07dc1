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
        return this.owner.hasContent()
                && !this.owner.loading
                && this.owner.content != null
                && !this.owner.content.isEmpty();
    }

    @Override
    protected void perform() {
        LineCursor matrix = this.owner.getLineCursor();
        if (this.owner.content == null) {
            return;
        }
        if (matrix == null) {
            return;
        }

        GoToLineDialog.open(matrix.getLineCount(), matrix.getLine(), this.source, line -> {
            if (NumberUtil.isInRange(0L, line, matrix.getLineCount() - 1)) {
                matrix.setLine(line);
            }
        });
    }
}
