/*
 * Interface with no methods; it only gives a type that can be passed around.
 */
package nortania;

public interface ProgressMonitor {
}
