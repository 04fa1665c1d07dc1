/*
 * Helpers for copying text to the system clipboard and posting work to a widget's UI thread.
 */
package nortania;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;

final class UiUtil {
    static void copyToClipboard(@NotNull String text) {
        if (text.isEmpty()) {
            return; // SWT rejects empty text data
        }
        // Display.getCurrent is non-null only on the UI thread, so this method must be called
        // there.
        Clipboard clipboard = new Clipboard(Display.getCurrent());
        clipboard.setContents(new Object[]{text}, new Transfer[]{TextTransfer.getInstance()});
        clipboard.dispose();
    }

    static void asyncExec(@NotNull Runnable r, @NotNull Widget widget) {
        widget.getDisplay().asyncExec(() -> {
            // The widget may be disposed before the queued runnable runs; in that case r is
            // skipped.
            if (!widget.isDisposed()) {
                r.run();
            }
        });
    }
}
