/*
 * Detects macOS from SWT's platform name, which is "cocoa" there.
 */
package nortania;

import org.eclipse.swt.SWT;

final class OsUtil {
    static boolean isMacOS() {
        return "cocoa".equals(SWT.getPlatform());
    }
}
