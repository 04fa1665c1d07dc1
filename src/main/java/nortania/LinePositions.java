/*
 * Keeps one LinePosition per InnerLocation key for a pane, next to the id list it was created
 * with. find and locate synchronize on the instance, and locate replaces any earlier entry for the
 * same key.
 */
package nortania;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/** The tracked positions of one pane, by key. */
final class LinePositions {
    final List ids;
    private final Map<InnerLocation, LinePosition> positions = new HashMap<>();

    /**
     * The list is kept by reference, not copied.
     */
    LinePositions(List ids) {
        this.ids = ids;
    }

    @Nullable
    synchronized LinePosition find(InnerLocation key) {
        return positions.get(key);
    }

    synchronized LinePosition locate(InnerLocation key, int contentLine, int syncRow, int offset) {
        LinePosition position = new LinePosition(contentLine, syncRow, offset);
        positions.put(key, position);
        return position;
    }
}
