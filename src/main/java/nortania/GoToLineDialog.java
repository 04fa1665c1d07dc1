/*
 * Opens a modal dialog centred over the parent shell that asks for a 1-based line number, checks
 * it against the line count while typing, and reports the choice 0-based through onLine. Cancel
 * disposes the shell without calling onLine. OK disposes it first, so the callback runs after the
 * dialog is gone.
 */
package nortania;

import java.util.function.IntConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

// Modal dialog asking for a 1-based line number.
final class GoToLineDialog {
    private GoToLineDialog() {
    }

    static void open(int lineCount, int currentLine, WindowContext parent, IntConsumer onLine) {
        Shell shell = new Shell(parent.getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        shell.setText("Go to Line");
        shell.setLayout(new GridLayout(2, true));
        Label label = new Label(shell, SWT.NONE);
        label.setText("Line number (1.." + lineCount + "):");
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        Text text = new Text(shell, SWT.BORDER);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        Button ok = new Button(shell, SWT.PUSH);
        ok.setText("OK");
        Button cancel = new Button(shell, SWT.PUSH);
        cancel.setText("Cancel");
        // Registered before the prefill, so setText triggers the check and sets OK's initial
        // enabled state.
        text.addListener(SWT.Modify, e -> ok.setEnabled(parse(text.getText(), lineCount) > 0));
        // currentLine is 0-based: 0 shows as 1.
        text.setText(String.valueOf(currentLine + 1));
        text.selectAll();
        ok.addListener(SWT.Selection, e -> {
            int line = parse(text.getText(), lineCount);
            shell.dispose();
            // Back to 0-based: typing 42 reports 41.
            onLine.accept(line - 1);
        });
        cancel.addListener(SWT.Selection, e -> shell.dispose());
        shell.setDefaultButton(ok);
        shell.pack();
        Rectangle owner = parent.getShell().getBounds();
        Point size = shell.getSize();
        // e.g. an owner at x=100 with width 800 and a dialog 300 wide puts the dialog at x = 100 +
        // 250 = 350.
        shell.setLocation(owner.x + (owner.width - size.x) / 2, owner.y + (owner.height - size.y) / 2);
        shell.open();
    }

    /**
     * Returns the 1-based line, or -1 for blank, non-numeric, overflowing or out-of-range text.
     * Surrounding spaces are trimmed: " 7 " with 10 lines gives 7, and "0" gives -1.
     */
    private static int parse(String text, int lineCount) {
        try {
            int line = Integer.parseInt(text.trim());
            return line >= 1 && line <= lineCount ? line : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
