package nortania;

import org.eclipse.swt.SWT;

final class KeyModifiers {
    static final int PRIMARY = SWT.MOD1; // Ctrl on Windows/Linux, Command on macOS
}
