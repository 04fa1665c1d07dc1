package nortania;

/** Debug checks are on when assertions are enabled (-ea). */
final class Debug {
    static final boolean enabled = Debug.class.desiredAssertionStatus();
}
