package nortania;

import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;

/** Names widgets for debugging and UI tests. */
final class WidgetNames {
    static void register(@NotNull String name, @NotNull Widget widget) {
        widget.setData("name", name);
    }
}
