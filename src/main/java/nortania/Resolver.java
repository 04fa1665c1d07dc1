/*
 * Finds moved blocks in a RawDiff and may stop with DiffCancelledException through the
 * CancelCheck.
 */
package nortania;

interface Resolver {
    ResolverInfo resolve(Object identity, RawDiff diff, CancelCheck signal) throws DiffCancelledException;
}
