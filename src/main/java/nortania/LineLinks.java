package nortania;

import java.util.List;

/** Per line of a moved range, the List of ChangeRanges that differ from its counterpart. */
final class LineLinks {
    private final List[] left;
    private final List[] right;

    LineLinks(List[] left, List[] right) {
        this.left = left;
        this.right = right;
    }

    List[] getLeft() {
        return left;
    }

    List[] getRight() {
        return right;
    }
}
