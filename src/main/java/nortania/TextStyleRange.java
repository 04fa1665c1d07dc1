/*
 * Turns one formatted run into an SWT StyleRange for a given control, resolving each theme colour
 * against that control's current background so the same run reads well on light and dark panes.
 */
package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** One formatted run of a RichTextBuilder; a tagged run becomes a link (UNDERLINE_LINK, tag as data). */
public record TextStyleRange(int start, int length, @Nullable ThemeColor foreground, @Nullable ThemeColor background,
                             int fontStyle, int indent, boolean highlight, boolean underline, boolean strikethrough,
                             @Nullable String tag) {
    /**
     * Yellow used for highlighted runs; the second RGB is the variant for dark backgrounds.
     */
    private static final ThemeColor HIGHLIGHT = new ThemeColor(new RGB(255, 240, 120), new RGB(110, 95, 20));

    @NotNull
    StyleRange toStyleRange(@NotNull Control control) {
        // The highlight colour applies only when no background is set, so an explicit background
        // wins over highlight.
        final StyleRange range = new StyleRange(start, length, ThemeColor.toColor(foreground, control),
                ThemeColor.toColor(background == null && highlight ? HIGHLIGHT : background, control), fontStyle);
        range.strikeout = strikethrough;
        range.underline = underline || tag != null;
        if (tag != null) {
            range.underlineStyle = SWT.UNDERLINE_LINK;
            range.data = tag;
        }
        return range;
    }
}
