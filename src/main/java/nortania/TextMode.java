package nortania;

/** Intra-line granularity of the diff; None is one token per line. */
public enum TextMode {
    None
}
