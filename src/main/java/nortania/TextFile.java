/*
 * Wraps the path of a text file; getPath is visible only within the package.
 */
package nortania;

import java.nio.file.Path;

public final class TextFile {
    private final Path path;

    public TextFile(Path path) {
        this.path = path;
    }

    Path getPath() {
        return path;
    }
}
