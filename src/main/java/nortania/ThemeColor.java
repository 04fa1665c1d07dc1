/*
 * Picks the light or dark variant of a colour from the luminance of a control's background.
 */
package nortania;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A colour with a variant for light and one for dark backgrounds. */
public record ThemeColor(@NotNull RGB light, @NotNull RGB dark) {
    @Nullable
    static Color toColor(@Nullable ThemeColor color, @NotNull Control control) {
        if (color == null) {
            return null;
        }
        final RGB bg = control.getBackground().getRGB();
        // Weighted luma in integer math: a background of (40, 40, 40) gives 40000 / 1000 = 40,
        // below 128, so dark; white gives 255, so light.
        final boolean dark = (299 * bg.red + 587 * bg.green + 114 * bg.blue) / 1000 < 128;
        return new Color(control.getDisplay(), dark ? color.dark : color.light);
    }
}
