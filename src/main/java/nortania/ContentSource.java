/*
 * Subinterface of ContentReader that adds no methods, so an implementation only has to provide
 * read.
 */
package nortania;

public interface ContentSource extends ContentReader {
}
