/*
 * Holds an arrow's inner and outer size as one value.
 */
package nortania;

record ArrowSize(int innerSize, int outerSize) {
}
