package nortania;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/** The segment colours of one side. */
interface ColorPalette {
    @NotNull Color getColor(int index);
}
