/*
 * Immutable value holding a line index, an optional SWT Bullet and an indent. The stored values
 * are not checked.
 */
package nortania;

import org.eclipse.swt.custom.Bullet;
import org.jetbrains.annotations.Nullable;

/** One line's bullet and indent; a null bullet means indent only. */
final class LineBullet {
    private final int line;
    private final Bullet bullet;
    private final int indent;

    LineBullet(int line, @Nullable Bullet bullet, int indent) {
        this.line = line;
        this.bullet = bullet;
        this.indent = indent;
    }

    int getLine() {
        return line;
    }

    @Nullable
    Bullet getBullet() {
        return bullet;
    }

    int getIndent() {
        return indent;
    }
}
