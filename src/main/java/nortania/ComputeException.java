/*
 * An unchecked exception for failed computations, with a message and optional cause.
 */
package nortania;

class ComputeException extends RuntimeException {
    ComputeException(String message) {
        super(message);
    }

    ComputeException(String message, Throwable cause) {
        super(message, cause);
    }
}
