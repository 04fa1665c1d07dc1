package nortania;

public enum VisibilityChange {
    /** Shows the whole collapsed run containing the row. */
    EXPAND
}
