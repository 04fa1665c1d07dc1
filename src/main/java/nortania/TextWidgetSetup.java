package nortania;

import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

/** Basic setup of a read-only code pane. */
final class TextWidgetSetup {
    static void configure(@NotNull StyledText text) {
        text.setMargins(4, 0, 4, 0);
    }
}
