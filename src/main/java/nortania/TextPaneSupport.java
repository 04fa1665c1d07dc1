package nortania;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

final class TextPaneSupport {
    // The pane's context menu, which ActionBindings fills.
    static void install(@NotNull StyledText text) {
        text.setMenu(new Menu(text));
    }
}
