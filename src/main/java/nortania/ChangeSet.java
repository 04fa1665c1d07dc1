/*
 * Holds one list of changes per side; EMPTY has two empty lists, and the getters return the lists
 * exactly as stored, without copying.
 */
package nortania;

import java.util.List;

/** Per-side change lists. */
public final class ChangeSet {
    public static final ChangeSet EMPTY = new ChangeSet(List.of(), List.of());

    private final List left;
    private final List right;

    public ChangeSet(List left, List right) {
        this.left = left;
        this.right = right;
    }

    public List getLeft() {
        return left;
    }

    public List getRight() {
        return right;
    }
}
