/*
 * Compares two files read as UTF-8, passing the contents, editability, label, keys, filters and
 * separators on to ContentComparison with UTF-8 as both charsets. A comparison is identified by
 * its pair of source paths, and it reports a line-ending name, a whitespace-mode name and its
 * label.
 */
package nortania;

import com.syntevo.q.core.prop.IntProperty;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

// The comparison of two files on disk (UTF-8, as ReadResult decodes them).
class FileComparison extends ContentComparison {
    /**
     * Built once for the class; getValue reads the system properties again on each call, so the
     * mode name follows their current value.
     */
    private static final IntProperty IGNORE_WHITESPACE = new IgnoreWhitespaceProperty();

    FileComparison(TextContent left, TextContent right, boolean leftEditable, boolean rightEditable, @Nullable String label,
                   @Nullable FileKey leftKey, @Nullable FileKey rightKey, @Nullable ContentFilter leftFilter, @Nullable ContentFilter rightFilter,
                   LineEnding leftSeparator, LineEnding rightSeparator, LineEnding leftEditorEol, LineEnding rightEditorEol,
                   @Nullable LineEnding leftOverride, @Nullable LineEnding rightOverride, boolean ignoreEol) {
        super(left, right, leftEditable, rightEditable, label, leftKey, rightKey, leftFilter, rightFilter,
                leftSeparator, rightSeparator, ignoreEol, StandardCharsets.UTF_8, StandardCharsets.UTF_8);
    }

    @Override
    protected Object getIdentity() {
        return Arrays.asList(leftSource.getPath(), rightSource.getPath());
    }

    @Override
    protected boolean isCompatible(ContentComparison other) {
        // Order matters: the same two paths swapped give an unequal list, so such comparisons are
        // not compatible.
        return Objects.equals(getIdentity(), other.getIdentity());
    }

    @Override
    protected String getEolName() {
        return leftSeparator == rightSeparator ? leftSeparator.name() : leftSeparator + "/" + rightSeparator;
    }

    @Override
    protected String getModeName() {
        int level = IGNORE_WHITESPACE.getValue();
        // 0 means no mode name; 2 gives "Ignore whitespace 2".
        return level == 0 ? null : "Ignore whitespace " + level;
    }

    @Override
    protected String getNote() {
        return label;
    }
}
