/*
 * Unchecked exception carrying only a message; callers need not declare it.
 */
package nortania;

class TextPaneException extends RuntimeException {
    TextPaneException(String message) {
        super(message);
    }
}
