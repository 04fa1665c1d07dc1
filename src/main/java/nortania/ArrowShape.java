/*
 * Pairs an arrow's direction with the colour of its inner area.
 */
package nortania;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

record ArrowShape(@NotNull ArrowDirection direction, @NotNull Color innerAreaColor) {
}
