/*
 * Unchecked; the message is the id alone, or "id: description".
 */
package nortania;

class ConsistencyException extends RuntimeException {
    ConsistencyException(String id) {
        super(id);
    }

    ConsistencyException(String id, String description) {
        super(id + ": " + description);
    }
}
