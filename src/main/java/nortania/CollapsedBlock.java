package nortania;

/** Metadata of a collapsed placeholder line: it hides view rows [from, to). */
final class CollapsedBlock {
    final int count;
    final int from;
    final int to;

    CollapsedBlock(int count, int from, int to) {
        this.count = count;
        this.from = from;
        this.to = to;
    }
}
