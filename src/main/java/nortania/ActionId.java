/*
 * Wraps a string id as a record, equal whenever the strings are equal.
 */
package nortania;

public record ActionId(String id) {
    public static ActionId of(String id) {
        return new ActionId(id);
    }
}
