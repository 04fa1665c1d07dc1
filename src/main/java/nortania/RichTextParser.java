/*
 * Turns markup into a RichTextDocument in one left-to-right pass: visible characters go to out,
 * and at each style change flush closes the run since runStart into a TEXT or FORMATTED segment.
 * Links get their own TAGGED segment, and a bullet is added empty, with endBullet setting its end
 * when the line ends. The state lives in fields that parse resets, so one instance must not run
 * two parses at once.
 */
package nortania;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import nortania.RichTextDocument.Kind;
import nortania.RichTextDocument.Segment;

/**
 * Parses markup: {@code <b> <i> <u> <mark>} (nestable), {@code <a href="TAG">text</a>} and "- " bullets at line
 * starts. Any other {@code <} is literal text; {@code \r\n} and {@code \r} become {@code \n}.
 */
class RichTextParser {
    private static final String[] FLAGS = {"b>", "i>", "u>", "mark>"};

    private final StringBuilder out = new StringBuilder();
    private final List<Segment> segments = new ArrayList<>();
    /**
     * Open flags in FLAGS order (bold, italic, underline, highlight), copied into every segment
     * that add creates.
     */
    private final boolean[] on = new boolean[4];
    private int runStart;
    private int bullet = -1; // index of the current line's bullet segment

    @NotNull
    RichTextDocument parse(@NotNull String markup) {
        final String s = markup.replace("\r\n", "\n").replace('\r', '\n');
        out.setLength(0);
        segments.clear();
        Arrays.fill(on, false);
        runStart = 0;
        int i = 0;
        next:
        while (i < s.length()) {
            final char c = s.charAt(i);
            // A bullet needs "- " at the start of the normalised input or right after a newline,
            // and those two characters are dropped: "- <b>hi</b>\nok" yields "hi\nok" with BULLET
            // 0..2, bold FORMATTED 0..2 and TEXT 2..5.
            if ((i == 0 || s.charAt(i - 1) == '\n') && s.startsWith("- ", i)) {
                flush();
                bullet = segments.size();
                add(Kind.BULLET, out.length(), null);
                i += 2;
                continue;
            }
            if (c == '<') {
                final boolean close = s.startsWith("</", i);
                final int k = close ? i + 2 : i + 1;
                for (int f = 0; f < FLAGS.length; f++) {
                    if (s.startsWith(FLAGS[f], k)) {
                        // Only a real change flushes and toggles; a repeated opening tag or a
                        // closing tag for a flag that is off is consumed with no effect, so
                        // repeated tags of one kind do not count nesting levels.
                        if (on[f] == close) {
                            flush();
                            on[f] = !close;
                        }
                        i = k + FLAGS[f].length();
                        continue next;
                    }
                }
                // Nine characters take i past the opening quote to the tag; with no closing quote
                // and bracket, the '<' falls through as literal text.
                final int q = s.startsWith("<a href=\"", i) ? s.indexOf("\">", i + 9) : -1;
                if (q >= 0) {
                    // The link text runs to </a>, or to the end of the input when there is none,
                    // and any markup inside it is copied without parsing.
                    int end = s.indexOf("</a>", q + 2);
                    if (end < 0) {
                        end = s.length();
                    }
                    flush();
                    out.append(s, q + 2, end);
                    // After flush, runStart equals the length before the append, so the TAGGED
                    // segment covers exactly the link text and carries the current flags.
                    add(Kind.TAGGED, runStart, s.substring(i + 9, q));
                    runStart = out.length();
                    // min keeps i at the input length when </a> was missing.
                    i = Math.min(end + 4, s.length());
                    continue;
                }
            }
            // A bullet's range is closed before the newline is appended, so it excludes the line
            // break.
            if (c == '\n') {
                endBullet();
            }
            out.append(c);
            i++;
        }
        // Closes the last run and any bullet on the final line.
        flush();
        endBullet();
        return new RichTextDocument(out.toString(), segments);
    }

    private void flush() {
        if (out.length() > runStart) {
            // Empty runs, such as the one between two adjacent tags, add no segment.
            add(on[0] || on[1] || on[2] || on[3] ? Kind.FORMATTED : Kind.TEXT, runStart, null);
        }
        runStart = out.length();
    }

    private void endBullet() {
        if (bullet >= 0) {
            // Rebuilt with all flags false, whatever flags were on when the bullet was added.
            segments.set(bullet, new Segment(Kind.BULLET, segments.get(bullet).begin(), out.length(),
                                             false, false, false, false, null));
            bullet = -1;
        }
    }

    private void add(Kind kind, int begin, String tag) {
        segments.add(new Segment(kind, begin, out.length(), on[0], on[1], on[2], on[3], tag));
    }
}
