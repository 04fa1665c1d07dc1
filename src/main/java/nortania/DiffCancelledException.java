/*
 * Checked exception declared by DiffBuilder.build and MoveResolver.resolve to end a cancelled
 * diff.
 */
package nortania;

class DiffCancelledException extends Exception {
}
