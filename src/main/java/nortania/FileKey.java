package nortania;

import java.nio.file.Files;
import java.nio.file.Path;

/** The file behind one side of a comparison. */
public final class FileKey {
    private final Path path;

    public FileKey(Path path) {
        this.path = path;
    }

    Path getPath() {
        return path;
    }

    boolean exists() {
        return Files.exists(path);
    }
}
