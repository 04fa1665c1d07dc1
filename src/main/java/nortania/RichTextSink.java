/*
 * Declares the operations that build styled text and, through applyTo, put the result into a
 * StyledText; MultiLineToolTip calls applyTo on a new read-only StyledText before counting its
 * lines.
 */
package nortania;

import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The write side of rich text, plus applyTo, which shows the built text in a StyledText. */
public interface RichTextSink {
    void setBold(boolean value);

    void setItalic(boolean value);

    void setUnderline(boolean value);

    void setHighlight(boolean value);

    void setColor(@Nullable ThemeColor color);

    void append(@Nullable String text);

    void ensureNewlines(int n);

    void appendBold(@Nullable String text);

    void appendItalic(@Nullable String text);

    void appendHighlight(@Nullable String text);

    void appendStrikethrough(@Nullable String text);

    void appendTagged(@Nullable String text, @NotNull String tag);

    void appendColored(@Nullable String text, @NotNull ThemeColor color);

    int length();

    /**
     * A boxed Boolean, so null can be passed as well as true or false.
     */
    void addBullet(Boolean ordered);

    void applyTo(@NotNull StyledText widget);
}
