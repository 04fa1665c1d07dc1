/*
 * Unchecked exception, optionally wrapping a cause.
 */
package nortania;

class InternalException extends RuntimeException {
    InternalException() {
    }

    InternalException(Throwable cause) {
        super(cause);
    }
}
