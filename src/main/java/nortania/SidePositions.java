package nortania;

/** One side's view rows and their model rows, for scroll sync. */
final class SidePositions {
    final SyncView view;

    private SidePositions(SyncView view) {
        this.view = view;
    }

    static SidePositions create(SyncData data, Side side) {
        return new SidePositions(data.getSideView(side));
    }
}
