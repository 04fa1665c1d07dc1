package nortania;

/** Holds the SequenceBlock a change block was made from. */
final class SequenceBlockRef {
    final SequenceBlock block;

    SequenceBlockRef(SequenceBlock block) {
        this.block = block;
    }
}
