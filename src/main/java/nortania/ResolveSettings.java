/*
 * A single switch that tells whether resolving is turned on.
 */
package nortania;

interface ResolveSettings {
    boolean isEnabled();
}
