package nortania;

/** A column range [start, end) of a line. */
final class Token {
    final int start;
    final int end;

    Token(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
