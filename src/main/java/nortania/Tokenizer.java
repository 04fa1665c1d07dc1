package nortania;

final class Tokenizer {
    private Tokenizer() {
    }

    /** One token per line for None: the line text without its terminator. */
    static Token[][] tokenize(LineHashes lines, TextMode mode) {
        Token[][] result = new Token[lines.getCount()][];
        for (int i = 0; i < result.length; i++) {
            String line = lines.getLine(i);
            result[i] = new Token[] {new Token(0, line.length() - LineBreaks.getLineBreak(line).length())};
        }
        return result;
    }
}
