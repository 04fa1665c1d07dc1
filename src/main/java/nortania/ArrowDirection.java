/*
 * Lists the directions an arrow can point: up, down and north-east.
 */
package nortania;

enum ArrowDirection {
    UP, DOWN, NORTH_EAST
}
