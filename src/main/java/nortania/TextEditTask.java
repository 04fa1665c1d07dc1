/*
 * Text pane action that asks the owning view's edit handler to edit the side it was created for.
 */
package nortania;

import org.eclipse.swt.custom.StyledText;

class TextEditTask extends TextPaneAction {
    final Side side;
    final ChangesView owner;

    TextEditTask(ChangesView view, StyledText textPane, Side side) {
        this.owner = view;
        this.side = side;
        super(textPane);
    }

    @Override
    protected void perform() {
        this.owner.editHandler.edit(this.side);
    }
}
