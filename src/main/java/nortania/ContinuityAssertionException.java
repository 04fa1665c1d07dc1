/*
 * ConsistencyException subtype whose constructor always passes the fixed key "assertContinuous.2"
 * to its superclass along with the caller's description.
 */
package nortania;

class ContinuityAssertionException extends ConsistencyException {
  public ContinuityAssertionException(String description) {
    super("assertContinuous.2", description);
  }
}
