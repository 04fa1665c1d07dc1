package nortania;

/** The line equivalence of the differ: lines match when their text is identical (same HashedSequences id). */
final class Substitutions {
    static final Substitutions EXACT = new Substitutions();

    private Substitutions() {
    }
}
