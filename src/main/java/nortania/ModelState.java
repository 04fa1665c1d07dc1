/*
 * Immutable snapshot of the model settings: the tracked position keys, diff strength, text mode,
 * visibility mode and several flags. toString gives a one-line summary that reports the positions
 * only by their count.
 */
package nortania;

import java.util.List;

/** The model's configuration; changes holds the tracked position keys (InnerLocation). */
final class ModelState {
    final List changes;
    final DiffStrength diffStrength;
    final TextMode textMode;
    final boolean enabled;
    final VisibilityMode visibilityMode;
    final boolean showContext;
    final boolean resolveEnabled;

    /**
     * The changes list is kept by reference, not copied.
     */
    ModelState(List changes, DiffStrength diffStrength, TextMode textMode, boolean enabled,
               VisibilityMode visibilityMode, boolean showContext, boolean resolveEnabled) {
        this.changes = changes;
        this.diffStrength = diffStrength;
        this.textMode = textMode;
        this.enabled = enabled;
        this.visibilityMode = visibilityMode;
        this.showContext = showContext;
        this.resolveEnabled = resolveEnabled;
    }

    @Override
    public String toString() {
        // e.g. "positions=2;diffStrength=...;textMode=...;enabled=true;..." with each field as
        // name=value and separated by semicolons.
        return "positions=" + changes.size() + ";diffStrength=" + diffStrength + ";textMode=" + textMode
                + ";enabled=" + enabled + ";visibilityMode=" + visibilityMode + ";showContext=" + showContext
                + ";resolveEnabled=" + resolveEnabled;
    }
}
