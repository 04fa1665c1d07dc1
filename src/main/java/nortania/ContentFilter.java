package nortania;

/** Writes text with one line separator, for saving. */
final class ContentFilter {
    final String separator;

    ContentFilter(String separator) {
        this.separator = separator;
    }

    String apply(String text) {
        return text.replaceAll("\r\n|\r|\n", separator);
    }
}
