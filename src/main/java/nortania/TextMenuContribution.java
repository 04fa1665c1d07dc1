package nortania;

import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

// The plain text items of a StyledText's context menu.
class TextMenuContribution {
    private final StyledText text;

    TextMenuContribution(@NotNull StyledText text) {
        this.text = text;
    }

    void fill(@NotNull MenuBuilder menu) {
        menu.item("Copy", text.getSelectionCount() > 0, text::copy);
        menu.item("Select All", true, text::selectAll);
    }
}
