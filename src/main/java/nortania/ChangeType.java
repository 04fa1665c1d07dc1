/*
 * Classifies a block as unchanged, added, removed or modified.
 */
package nortania;

enum ChangeType {
    unchanged, added, removed, modified
}
