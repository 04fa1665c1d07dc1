package nortania;

import org.eclipse.swt.widgets.Shell;

// The window hosting the view; the parent of its dialogs.
interface WindowContext {
    Shell getShell();
}
