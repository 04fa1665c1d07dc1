/*
 * Immutable description of one two-sided text comparison. It holds both contents, whether each
 * side is editable, an optional label, and per-side source keys, filters, line separators and
 * charsets, plus an ignoreEol flag. Subclasses supply an identity object, a compatibility test
 * against another comparison, and optional end-of-line name, mode name and note. All fields are
 * public final and assigned once in the constructor, which performs no checks beyond the
 * nullability annotations.
 */
package nortania;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ContentComparison {

    public final TextContent left;
    public final TextContent right;
    public final boolean leftEditable;
    public final boolean rightEditable;
    /**
     * Label, source keys and filters may each be null independently of the other side.
     */
    @Nullable public final String label;
    @Nullable public final FileKey leftSource;
    @Nullable public final FileKey rightSource;
    @Nullable public final ContentFilter leftFilter;
    @Nullable public final ContentFilter rightFilter;
    @NotNull public final LineEnding leftSeparator;
    @NotNull public final LineEnding rightSeparator;
    /**
     * TextMergeResult.isReadOnly returns this flag, so setting it makes the merge result report
     * read-only.
     */
    public final boolean ignoreEol;
    @NotNull public final Charset leftCharset;
    @NotNull public final Charset rightCharset;

    /**
     * Hooks for subclasses: an identity object and a compatibility test against another
     * comparison, both without null annotations.
     */
    protected abstract Object getIdentity();
    protected abstract boolean isCompatible(ContentComparison other);

    /**
     * The three optional hooks return null when a subclass has no end-of-line name, mode name or
     * note.
     */
    @Nullable
    protected abstract String getEolName();

    @Nullable
    protected abstract String getModeName();

    @Nullable
    protected abstract String getNote();

    /**
     * Every argument is stored as given; the nullability annotations are the only contract, and
     * nothing is copied or validated here.
     */
    protected ContentComparison(@NotNull TextContent left, @NotNull TextContent right,
                                boolean leftEditable, boolean rightEditable, @Nullable String label,
                                @Nullable FileKey leftSource, @Nullable FileKey rightSource,
                                @Nullable ContentFilter leftFilter, @Nullable ContentFilter rightFilter,
                                @NotNull LineEnding leftSeparator, @NotNull LineEnding rightSeparator,
                                boolean ignoreEol, @NotNull Charset leftCharset, @NotNull Charset rightCharset) {
        this.left = left;
        this.right = right;
        this.leftEditable = leftEditable;
        this.rightEditable = rightEditable;
        this.label = label;
        this.leftSource = leftSource;
        this.rightSource = rightSource;
        this.leftFilter = leftFilter;
        this.rightFilter =  rightFilter;
        this.leftSeparator = leftSeparator;
        this.rightSeparator = rightSeparator;
        this.ignoreEol = ignoreEol;
        this.leftCharset = leftCharset;
        this.rightCharset = rightCharset;
    }

    /**
     * Returns the same object as the public left field; getRight does the same for right.
     */
    public final TextContent getLeft() {
        return left;
    }

    public final TextContent getRight() {
        return right;
    }
}
