package nortania;

import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

final class VisibleLines {
    /** The lines shown in the client area, [top, bottom). */
    static @NotNull LineRange getSpan(@NotNull StyledText text) {
        int from = text.getTopIndex();
        int to = Math.min(text.getLineCount(), text.getLineIndex(Math.max(0, text.getClientArea().height - 1)) + 1);
        return new LineRange(from, Math.max(from, to));
    }
}
