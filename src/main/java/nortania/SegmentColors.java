package nortania;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

final class SegmentColors {
    /** One palette colour per segment, the palette index shifted by offset. */
    static @NotNull Color[] compute(@NotNull List segments, int offset, @NotNull ColorPalette palette) {
        Color[] colors = new Color[segments.size()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = palette.getColor(offset + i);
        }
        return colors;
    }
}
