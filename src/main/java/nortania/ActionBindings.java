/*
 * Appends an action as an item to a control's existing context menu and refreshes that item from
 * the action each time the menu opens.
 */
package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

// Puts actions into a control's context menu (TextPaneSupport gives a pane its menu).
final class ActionBindings {
    static void bind(@NotNull UiAction action, @NotNull Control control) {
        // The control must already carry a menu, since the item is added to it.
        Menu menu = control.getMenu();
        MenuItem item = new MenuItem(menu, action.checkable ? SWT.CHECK : SWT.PUSH);
        item.addListener(SWT.Selection, e -> action.run());
        // The item is refreshed at show time, after updateEnabled, so text, tooltip, enabled and
        // check state match the action when the menu opens.
        menu.addListener(SWT.Show, e -> {
            action.updateEnabled();
            item.setText(action.title == null ? "" : action.title);
            item.setToolTipText(action.description);
            item.setEnabled(action.enabled);
            item.setSelection(action.checked);
        });
    }
}
