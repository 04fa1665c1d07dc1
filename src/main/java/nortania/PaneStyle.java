package nortania;

import org.eclipse.swt.graphics.Color;

/** The fixed text colours of a pane. */
class PaneStyle {
    private final Color foreground = new Color(0, 0, 0);
    private final Color selection = new Color(48, 120, 216);

    Color getForeground() {
        return foreground;
    }

    Color getSelectionBackground() {
        return selection;
    }
}
