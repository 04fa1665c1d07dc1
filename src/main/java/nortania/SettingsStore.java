/*
 * Reads and writes booleans in the java.util.prefs user node for this class's package, one entry
 * per key.
 */
package nortania;

import java.util.prefs.Preferences;

import org.jetbrains.annotations.NotNull;

// Persisted view settings.
final class SettingsStore {
    private final Preferences prefs = Preferences.userNodeForPackage(SettingsStore.class);

    void setBoolean(@NotNull String key, boolean value) {
        prefs.putBoolean(key, value);
    }

    boolean getBoolean(String key, boolean def) {
        // def comes back when the key is absent, its value is not a boolean, or the backing store
        // cannot be read.
        return prefs.getBoolean(key, def);
    }
}
