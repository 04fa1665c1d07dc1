/*
 * Shows rich text in an on-top tool shell at a screen point, cut to its first line when it has
 * more lines than the configured limit. showToolTip closes any earlier tooltip, builds and sizes
 * the shell, registers a display-wide key filter and schedules a TooltipDisposeTask. keyDown grows
 * the shell on F1, and dispose removes the filter and the shell. The shell field is the shared
 * state: null means nothing is showing, and because showToolTip calls dispose first, each shell
 * has one filter registration.
 */
package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Rich-text tooltip: long content shows its first line until F1 expands it; closes after a timeout. */
final class MultiLineToolTip implements TooltipPresenter {
    static final LogChannel LOG = LogChannels.get("tooltip");
    private static final int TIMEOUT_MS = 10_000;

    private final Control owner;
    private final Display display;
    /**
     * A single listener instance, so removeFilter in dispose matches the one that addFilter
     * registered.
     */
    private final Listener keyFilter = this::keyDown;
    int disposeCounter;
    @Nullable
    private Shell shell;

    MultiLineToolTip(@NotNull Control owner) {
        this.owner = owner;
        display = owner.getDisplay();
    }

    @Override
    public void showToolTip(@NotNull Point pointOnScreen, @NotNull RichTextSink content) {
        // Closes a tooltip that is already showing, even when tooltips turn out to be disabled
        // below.
        dispose();
        if (!new TooltipEnabledProp().getValue()) {
            return;
        }
        shell = new Shell(owner.getShell(), SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS);
        shell.setLayout(new FillLayout());
        final StyledText text = new StyledText(shell, SWT.READ_ONLY);
        content.applyTo(text);
        final Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        // When there are too many lines, the height becomes the first line's height plus the trim:
        // getLinePixel(1) is the top of the second line, so 16-pixel lines and a 2-pixel trim give
        // 18 pixels, while the width stays that of the full text.
        if (text.getLineCount() > new TooltipLineLimitProp().getValue()) {
            size.y = text.getLinePixel(1) + shell.computeTrim(0, 0, 0, 0).height;
        }
        shell.setBounds(pointOnScreen.x, pointOnScreen.y, size.x, size.y);
        // Display-wide, so F1 is seen wherever focus is while the tooltip shows.
        display.addFilter(SWT.KeyDown, keyFilter);
        shell.setVisible(true);
        display.timerExec(TIMEOUT_MS, new TooltipDisposeTask(this));
    }

    private void keyDown(Event e) {
        if (e.keyCode == SWT.F1 && shell != null && !shell.isDisposed()) {
            // Restores the full computed size that showToolTip may have cut to one line, and
            // schedules another dispose task counted from the key press.
            shell.setSize(shell.computeSize(SWT.DEFAULT, SWT.DEFAULT));
            display.timerExec(TIMEOUT_MS, new TooltipDisposeTask(this));
        }
    }

    void dispose() {
        if (shell == null) {
            return;
        }
        // The shell may already be disposed, for example together with its parent shell, so its
        // own dispose call is guarded.
        display.removeFilter(SWT.KeyDown, keyFilter);
        if (!shell.isDisposed()) {
            shell.dispose();
        }
        shell = null;
    }
}
