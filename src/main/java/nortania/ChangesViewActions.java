/*
 * Declares six action ids for applying an innerline change, a line or a selection toward the left
 * or right. registerActions records each id in an ActionRegistry with a title, an optional group
 * and, for four of them, keyboard shortcuts. addToContextMenu places all six in a menu in a fixed
 * order and appends the panel's previous and next actions only when the panel is visible.
 */
package nortania;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.Nullable;

public class ChangesViewActions {

    public static final ActionId APPLY_INNERLINE_LEFT = ActionId.of("changesView.applyInnerlineLeft");
    public static final ActionId APPLY_INNERLINE_RIGHT = ActionId.of("changesView.applyInnerlineRight");
    public static final ActionId APPLY_LINE_LEFT = ActionId.of("changesView.applyLineLeft");
    public static final ActionId APPLY_LINE_RIGHT = ActionId.of("changesView.applyLineRight");
    public static final ActionId APPLY_SELECTION_LEFT = ActionId.of("changesView.applySelectionLeft");
    public static final ActionId APPLY_SELECTION_RIGHT = ActionId.of("changesView.applySelectionRight");

    /**
     * groupId may be null and is passed unchanged to every registration, so all six actions always
     * share the same group.
     */
    public static void registerActions(@Nullable String groupId, ActionRegistry registry) {
        // The innerline actions get two bindings each: Alt+Shift with the arrow key, and a
        // combination of KeyModifiers.PRIMARY with Ctrl and Shift and the same arrow.
        registry.register(APPLY_INNERLINE_LEFT, "Apply Innerline Change to Left")
                .setGroup(groupId)
                .setAccelerators(SWT.ALT | SWT.SHIFT, SWT.ARROW_LEFT, KeyModifiers.PRIMARY | SWT.CTRL | SWT.SHIFT, SWT.ARROW_LEFT);
        registry.register(APPLY_INNERLINE_RIGHT, "Apply Innerline Change to Right")
                .setGroup(groupId)
                .setAccelerators(SWT.ALT | SWT.SHIFT, SWT.ARROW_RIGHT, KeyModifiers.PRIMARY | SWT.CTRL | SWT.SHIFT, SWT.ARROW_RIGHT);
        // The line actions use a single Alt+Ctrl binding with the arrow that matches their
        // direction.
        registry.register(APPLY_LINE_LEFT, "Apply Line to Left")
                .setGroup(groupId)
                .setAccelerator(SWT.ALT | SWT.CTRL, SWT.ARROW_LEFT);
        registry.register(APPLY_LINE_RIGHT, "Apply Line to Right")
                .setGroup(groupId)
                .setAccelerator(SWT.ALT | SWT.CTRL, SWT.ARROW_RIGHT);
        // The selection actions are registered with a title and group only, with no keyboard
        // shortcut.
        registry.register(APPLY_SELECTION_LEFT, "Apply Selection to Left")
                .setGroup(groupId);
        registry.register(APPLY_SELECTION_RIGHT, "Apply Selection to Right")
                .setGroup(groupId);
    }

    /**
     * Each menu entry gets the same listener and registry. Items appear in pairs (innerline, line,
     * selection, each left then right), so reordering these calls changes the visible menu order.
     */
    public static void addToContextMenu(MenuBuilder contextMenu, boolean panelIsVisible, ActionRegistry group, ActionHandler listener) {
        contextMenu.add(APPLY_INNERLINE_LEFT, listener, group);
        contextMenu.add(APPLY_INNERLINE_RIGHT, listener, group);

        contextMenu.add(APPLY_LINE_LEFT, listener, group);
        contextMenu.add(APPLY_LINE_RIGHT, listener, group);

        contextMenu.add(APPLY_SELECTION_LEFT, listener, group);
        contextMenu.add(ChangesViewActions.APPLY_SELECTION_RIGHT, listener, group);
        // Previous and next navigation only make sense when the panel is shown, so they are added
        // last and only in that case.
        if (panelIsVisible) {
            contextMenu.add(PanelActions.PREVIOUS, listener, group);
            contextMenu.add(PanelActions.NEXT, listener, group);
        }
    }
}
