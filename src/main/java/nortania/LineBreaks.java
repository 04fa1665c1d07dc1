package nortania;

final class LineBreaks {
    private LineBreaks() {
    }

    /** The trailing break of the text, or "". */
    static String getLineBreak(String text) {
        return text.endsWith("\r\n") ? "\r\n" : text.endsWith("\n") ? "\n" : text.endsWith("\r") ? "\r" : "";
    }
}
