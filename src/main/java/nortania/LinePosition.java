package nortania;

/** A tracked position: pane line, view row and the meta lines below that row. */
final class LinePosition {
    final int lineIndex;
    final int posLine;
    final int count;

    LinePosition(int lineIndex, int posLine, int count) {
        this.lineIndex = lineIndex;
        this.posLine = posLine;
        this.count = count;
    }
}
