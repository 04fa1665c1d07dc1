/*
 * Resize listener that redraws the pane's text widget only when its width grows. Because lastWidth
 * starts at 0, the first event only records the width. Example: going from 0 to 300 records 300,
 * from 300 to 400 redraws, and from 400 to 350 only records the new width.
 */
package nortania;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class ResizeRedrawListener implements Listener {
    private int lastWidth;
    final DiffTextView owner;

    ResizeRedrawListener(DiffTextView view) {
        this.owner = view;
    }

    @Override
    public void handleEvent(Event event) {
        int currentWidth = this.owner.textWidget.getSize().x;
        if (currentWidth == this.lastWidth) {
            return;
        }
        if (this.lastWidth > 0 && currentWidth > this.lastWidth) {
            this.owner.textWidget.redraw();
        }
        this.lastWidth = currentWidth;
    }
}
