package nortania;

/** Callbacks of RichTextDocument.accept, in document order; offsets index into the plain text. */
interface RichTextVisitor {
    void appendText(int begin, int end);

    void appendFormatted(int begin, int end, boolean bold, boolean italic, boolean underline, boolean highlight);

    void appendTaggedRange(int begin, int end, String tag);

    void addPlainBullet(int begin, int end);
}
