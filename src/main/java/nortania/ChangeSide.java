/*
 * Tells which side a line change belongs to: both, left or right.
 */
package nortania;

enum ChangeSide {
    both, left, right
}
