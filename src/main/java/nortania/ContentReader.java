/*
 * Produces a ContentComparison, with a flag saying whether cancelling is allowed, and signals
 * failure by throwing ReadException.
 */
package nortania;

public interface ContentReader {
  ContentComparison read(boolean allowCancel) throws ReadException;
}
