/*
 * accept walks the segments in list order and calls the visitor method for each segment's kind,
 * passing the style flags only for FORMATTED and the tag only for TAGGED.
 */
package nortania;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Immutable result of RichTextParser.parse: the plain text and its segments. */
record RichTextDocument(@NotNull String plainText, @NotNull List<Segment> segments) {
    /**
     * Copies the list, because the parser clears and reuses its own list on its next parse.
     */
    RichTextDocument {
        segments = List.copyOf(segments);
    }

    @NotNull
    String getPlainText() {
        return plainText;
    }

    void accept(@NotNull RichTextVisitor visitor) {
        for (Segment s : segments) {
            switch (s.kind) {
                case TEXT -> visitor.appendText(s.begin, s.end);
                case FORMATTED -> visitor.appendFormatted(s.begin, s.end, s.bold, s.italic, s.underline, s.highlight);
                case TAGGED -> visitor.appendTaggedRange(s.begin, s.end, s.tag);
                case BULLET -> visitor.addPlainBullet(s.begin, s.end);
            }
        }
    }

    enum Kind {TEXT, FORMATTED, TAGGED, BULLET}

    record Segment(Kind kind, int begin, int end, boolean bold, boolean italic, boolean underline, boolean highlight,
                   String tag) {
    }
}
