/*
 * A checked exception for cancelled work, optionally wrapping a cause.
 */
package nortania;

public class CancelledException extends Exception {
    public CancelledException() {
    }

    public CancelledException(Throwable cause) {
        super(cause);
    }
}
