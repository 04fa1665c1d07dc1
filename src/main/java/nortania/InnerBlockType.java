/*
 * The two kinds of InnerBlock: a plain part of a change block, or a moved part.
 */
package nortania;

enum InnerBlockType {
    DEFAULT, MOVED
}
