/*
 * Escapes the backslash first, so the backslashes added for \r, \n and \t are not doubled.
 */
package nortania;

final class TextEscaper {
    private TextEscaper() {
    }

    static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace("\t", "\\t");
    }
}
