package nortania;

import org.eclipse.swt.widgets.Composite;

/** The StyledText of a diff pane. */
class DiffStyledText extends LineSpacingText {
    DiffStyledText(Composite parent, int style) {
        super(parent, style);
    }
}
