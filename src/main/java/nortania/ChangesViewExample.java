/*
 * Opens a window whose ChangesView compares the two file paths given as arguments, then runs the
 * SWT event loop until the window closes.
 */
package nortania;

import java.nio.file.Path;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

// README example: compares the two files named on the command line.
public class ChangesViewExample {
    public static void main(String[] args) {
        Path left = Path.of(args[0]);
        Path right = Path.of(args[1]);
        Display display = new Display();
        Shell shell = new Shell(display);
        shell.setText("Changes");
        shell.setLayout(new FillLayout());
        // The edit handler opens the requested side's file with the program the system associates
        // with it.
        ChangesView view = new ChangesView(shell, side -> Program.launch((side.isLeft() ? left : right).toString()));
        view.setSource(new FileSource(left, right));
        shell.setSize(1000, 700);
        shell.open();
        // Dispatches events and sleeps when none are queued; the display is disposed once the
        // shell is gone.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        display.dispose();
    }
}
