/*
 * Public marker interface with no methods, used only as a type.
 */
package nortania;

public interface DiffContext {
}
