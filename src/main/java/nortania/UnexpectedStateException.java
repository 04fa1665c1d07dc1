/*
 * Unchecked exception, built with or without a message; callers need not declare it.
 */
package nortania;

public class UnexpectedStateException extends RuntimeException {
    public UnexpectedStateException() {
    }

    public UnexpectedStateException(String message) {
        super(message);
    }
}
