/*
 * apply sets both foreground colours once, registers FocusIn and FocusOut listeners that run
 * update through UiUtil.asyncExec, and calls update at once for the current focus. update blends
 * the widget background toward the selection colour when focused, or toward the foreground when
 * not, by two integer percentage properties.
 */
package nortania;

import com.syntevo.q.core.prop.IntProperty;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/** Text colours of a pane; the selection background is blended by focus. */
final class PaneStyling {
    /**
     * Read on every update, so a changed percentage takes effect at the next focus change.
     */
    private static final IntProperty FOCUSED = new FocusedSelectionProp();
    private static final IntProperty UNFOCUSED = new UnfocusedSelectionProp();

    static void apply(@NotNull StyledText text, @NotNull PaneStyle style) {
        text.setForeground(style.getForeground());
        text.setSelectionForeground(style.getForeground());
        // later, as the pane's own focus listener switches the background after this one
        text.addListener(SWT.FocusIn, e -> UiUtil.asyncExec(() -> update(text, style, true), text));
        text.addListener(SWT.FocusOut, e -> UiUtil.asyncExec(() -> update(text, style, false), text));
        update(text, style, text.isFocusControl());
    }

    private static void update(StyledText text, PaneStyle style, boolean focused) {
        text.setSelectionBackground(focused
                ? blend(text.getBackground(), style.getSelectionBackground(), FOCUSED.getValue())
                : blend(text.getBackground(), style.getForeground(), UNFOCUSED.getValue()));
    }

    private static Color blend(Color a, Color b, int percent) {
        return new Color(mix(a.getRed(), b.getRed(), percent), mix(a.getGreen(), b.getGreen(), percent),
                mix(a.getBlue(), b.getBlue(), percent));
    }

    private static int mix(int a, int b, int percent) {
        // Linear step from a toward b: with a 255, b 48 and 40 percent, 255 + (-207 * 40) / 100
        // gives 173, because the division truncates toward zero.
        return a + (b - a) * percent / 100;
    }
}
