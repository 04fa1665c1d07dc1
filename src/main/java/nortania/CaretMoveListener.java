/*
 * Told of caret moves with an index, a column and the caret offset.
 */
package nortania;

interface CaretMoveListener {
    void caretMoved(int index, int column, int caretOffset);
}
