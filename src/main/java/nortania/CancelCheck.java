/*
 * Called with an amount of work; throws DiffCancelledException to stop a diff.
 */
package nortania;

@FunctionalInterface
interface CancelCheck {
    void check(int work) throws DiffCancelledException;
}
