/*
 * Text updater that writes each text it receives directly into the given SWT label.
 */
package nortania;

import org.eclipse.swt.widgets.Label;

class LabelTextSetter extends TextUpdater {
    final Label label;

    LabelTextSetter(ChangesView view, Label label) {
        this.label = label;
        super();
    }

    @Override
    protected void setText(String text) {
        this.label.setText(text);
    }
}
