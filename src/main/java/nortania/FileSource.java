/*
 * Reads the two paths into a ContentComparison by passing TextFile and FileKey wrappers of both to
 * ContentsModel.createComparison. It names the pair by file names for display.
 */
package nortania;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

// The input of a ChangesView: two files on disk, the right one editable.
public class FileSource implements ContentSource {
    private final Path left;
    private final Path right;

    public FileSource(@NotNull Path left, @NotNull Path right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public ContentComparison read(boolean allowCancel) {
        try {
            return ContentsModel.createComparison((file, filter) -> null, new TextFile(left), new TextFile(right),
                    new FileKey(left), new FileKey(right), null, null, null, null, null, null, false, true,
                    AbortSignal.NONE, FileComparison::new, false);
        } catch (CancelledException e) {
            // Wraps the checked CancelledException in ReadException, which read can throw without
            // declaring it.
            throw new ReadException("Reading cancelled", e);
        }
    }

    @Override
    public String toString() {
        // e.g. paths ending in a.txt and b.txt give "a.txt - b.txt".
        return left.getFileName() + " - " + right.getFileName();
    }
}
