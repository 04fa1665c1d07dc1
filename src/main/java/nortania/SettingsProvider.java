/*
 * Supplies the diff strength and the resolve settings in use.
 */
package nortania;

interface SettingsProvider {
    DiffStrength getDiffStrength();

    ResolveSettings getResolveSettings();
}
