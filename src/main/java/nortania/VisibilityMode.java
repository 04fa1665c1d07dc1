package nortania;

enum VisibilityMode {
    DEFAULT(3);

    /** Unchanged rows kept visible around each change. */
    final int context;

    VisibilityMode(int context) {
        this.context = context;
    }
}
