/*
 * Hands out the fixed RGB colours of the diff view: pane backgrounds by focus, a pale blue
 * current-line tint, a blue marker and a grey. Each is created once per instance, so every getter
 * returns the same Color object.
 */
package nortania;

import org.eclipse.swt.graphics.Color;

/** The fixed colours of the diff panes and the gutter arrows. */
class DiffColors {
    private final Color focused = new Color(255, 255, 255);
    private final Color unfocused = new Color(248, 248, 248);
    private final Color currentLine = new Color(232, 240, 252);
    private final Color marker = new Color(64, 128, 208);
    private final Color neutral = new Color(160, 160, 160);

    Color getFocusedBackground() {
        return focused;
    }

    Color getUnfocusedBackground() {
        return unfocused;
    }

    /**
     * Constant, so current-line highlighting cannot be switched off through this class.
     */
    boolean isCurrentLineHighlighted() {
        return true;
    }

    Color getCurrentLineColor() {
        return currentLine;
    }

    Color getMarkerColor() {
        return marker;
    }

    Color getNeutralColor() {
        return neutral;
    }
}
