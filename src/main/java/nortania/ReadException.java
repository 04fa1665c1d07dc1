/*
 * Unchecked exception carrying a message and the failure that caused a read to fail.
 */
package nortania;

public class ReadException extends RuntimeException {
    public ReadException(String message, Throwable cause) {
        super(message, cause);
    }
}
