package nortania;

/** Numbers of removed and added lines. */
final class DiffStatistics {
    final int removed;
    final int added;

    DiffStatistics(int removed, int added) {
        this.removed = removed;
        this.added = added;
    }
}
