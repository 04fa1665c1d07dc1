package nortania;

import org.eclipse.swt.custom.StyledText;

// An action in the context menu of one text pane.
abstract class TextPaneAction extends UiAction {
    protected TextPaneAction(StyledText textPane) {
        ActionBindings.bind(this, textPane);
    }
}
