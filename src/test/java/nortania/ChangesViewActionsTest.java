/*
 * Exercises ChangesViewActions in three ways. It registers the apply actions into an
 * ActionRegistry with their titles, group and key bindings. It adds them to a real SWT context
 * menu, whose items follow a handler's enablement and pass selections to it. It also binds plain
 * and toggle actions to a shell's menu. The menu tests need a live Display: show() pumps events
 * until a Show event reveals the popup, and the pane-menu test sends Show itself to make the items
 * refresh without opening anything.
 */
package nortania;

import static nortania.ChangesViewActions.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.Test;

class ChangesViewActionsTest {
    /**
     * INNER joins MOD1, CTRL and SHIFT; where MOD1 is Ctrl, as on Windows and Linux, the mask is
     * just Ctrl+Shift.
     */
    private static final int LEFT = SWT.ARROW_LEFT, RIGHT = SWT.ARROW_RIGHT, INNER = SWT.MOD1 | SWT.CTRL | SWT.SHIFT;

    /**
     * Each call builds a fresh registry under the group "apply" that check expects.
     */
    private static ActionRegistry registry() {
        ActionRegistry r = new ActionRegistry();
        registerActions("apply", r);
        return r;
    }

    /**
     * Ids get the "changesView." prefix. The accelerators must match in count and order, and the
     * id is the failure message.
     */
    private static void check(ActionRegistry r, String id, String title, int... accelerators) {
        ActionRegistration a = r.get(ActionId.of("changesView." + id));
        assertEquals(title, a.getTitle());
        assertEquals("apply", a.getGroup());
        assertArrayEquals(accelerators, a.getAccelerators(), id);
    }

    @Test
    void registerActionsStoresTitlesGroupAndAccelerators() {
        ActionRegistry r = registry();
        // The innerline actions carry two bindings each, while the selection actions pass no
        // varargs and so must report an empty array.
        check(r, "applyInnerlineLeft", "Apply Innerline Change to Left", SWT.ALT | SWT.SHIFT | LEFT, INNER | LEFT);
        check(r, "applyInnerlineRight", "Apply Innerline Change to Right", SWT.ALT | SWT.SHIFT | RIGHT, INNER | RIGHT);
        check(r, "applyLineLeft", "Apply Line to Left", SWT.CTRL | SWT.ALT | LEFT);
        check(r, "applyLineRight", "Apply Line to Right", SWT.CTRL | SWT.ALT | RIGHT);
        check(r, "applySelectionLeft", "Apply Selection to Left");
        check(r, "applySelectionRight", "Apply Selection to Right");
    }

    // Shows the context menu as a host does and returns its items while it is open.
    private static MenuItem[] show(Shell shell, boolean panel, ActionRegistry r, ActionHandler h) {
        Display d = shell.getDisplay();
        Menu[] shown = {null};
        // The filter sees every Show event in the display; it keeps the latest Menu and ignores
        // other widgets.
        Listener filter = e -> shown[0] = e.widget instanceof Menu m ? m : shown[0];
        d.addFilter(SWT.Show, filter);
        try {
            ContextMenu.show(menu -> addToContextMenu(menu, panel, r, h), 10, 10, shell);
            // A 5 second deadline makes a menu that never opens fail at assertNotNull instead of
            // hanging the run.
            long deadline = System.currentTimeMillis() + 5000;
            while (shown[0] == null && System.currentTimeMillis() < deadline) {
                // readAndDispatch returns false when the queue is empty, and the short sleep
                // avoids busy spinning.
                if (!d.readAndDispatch()) sleep();
            }
        } finally {
            // Removed in finally so a failed wait leaves no filter behind for later tests.
            d.removeFilter(SWT.Show, filter);
        }
        assertNotNull(shown[0], "menu not shown");
        // Items are read while the menu is still open.
        return shown[0].getItems();
    }

    private static void sleep() {
        try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }

    @Test
    void contextMenuShowsApplyItemsAndDelegatesToHandler() {
        Shell shell = new Shell(Display.getDefault());
        try {
            shell.open();
            List<ActionId> performed = new ArrayList<>();
            ActionHandler h = new ActionHandler() {
                // Only APPLY_LINE_LEFT is disabled, which is items[2]. The order is therefore
                // innerline left, innerline right, line left, line right, selection left,
                // selection right, then the panel items.
                public boolean isEnabled(ActionId id) { return id != APPLY_LINE_LEFT; }
                public void perform(ActionId id) { performed.add(id); }
            };
            ActionRegistry r = registry();
            // PREVIOUS is registered with a binding, so its item shows "Previous\tShift+F7". The
            // next action is not registered here and its item shows the raw id "panel.next".
            r.register(PanelActions.PREVIOUS, "Previous").setAccelerator(SWT.SHIFT, SWT.F7);
            MenuItem[] items = show(shell, true, r, h);
            // Eight items are the six apply items plus two panel items; with panel false only the
            // six remain.
            assertEquals(8, items.length);
            // Title and binding are tab-separated, and only the first binding (Alt+Shift) appears
            // even though two are registered.
            assertEquals("Apply Innerline Change to Left\tAlt+Shift+Left", items[0].getText());
            assertEquals("Apply Line to Right\tCtrl+Alt+Right", items[3].getText());
            assertEquals("Apply Selection to Right", items[5].getText());
            assertEquals("Previous\tShift+F7", items[6].getText());
            assertEquals("panel.next", items[7].getText());
            assertEquals("Ctrl+Page Down", MenuBuilder.format(SWT.CTRL | SWT.PAGE_DOWN));
            assertFalse(items[2].getEnabled());
            assertTrue(items[3].getEnabled());
            // Selecting an item calls perform with that item's id, here the line-to-right action.
            items[3].notifyListeners(SWT.Selection, new Event());
            assertEquals(List.of(APPLY_LINE_RIGHT), performed);
            // The first menu is hidden before a second one is shown.
            items[0].getParent().setVisible(false);
            assertEquals(6, show(shell, false, registry(), h).length);
        } finally {
            shell.dispose();
        }
    }

    @Test
    void consumerAndToggleActionsInPaneMenu() {
        Shell shell = new Shell(Display.getDefault());
        try {
            Menu menu = new Menu(shell);
            shell.setMenu(menu);
            int[] ran = {0};
            boolean[] state = {false};
            List<Runnable> listeners = new ArrayList<>();
            // updateState ties enablement to state[0], and the registrar collects the listeners
            // that the test later runs by hand.
            ToggleActionBase toggle = new ToggleActionBase(listeners::add, true) {
                protected void updateState() { setEnabled(state[0]); }
                protected void perform() {}
            };
            toggle.setTitle("Mode");
            toggle.setDescription("other");
            // Bound in this order, the three actions become items 0, 1 and 2. The ConsumerAction
            // with a null payload is expected disabled and inert.
            for (UiAction a : List.of(new ConsumerAction("Run", () -> ran[0]++), new ConsumerAction("None", null), toggle)) {
                ActionBindings.bind(a, shell);
            }
            // Sending Show refreshes the items without popping the menu up.
            menu.notifyListeners(SWT.Show, new Event());
            MenuItem[] items = menu.getItems();
            assertTrue(items[0].getEnabled());
            assertFalse(items[1].getEnabled());
            // A toggle action becomes a CHECK-style item.
            assertEquals(SWT.CHECK, items[2].getStyle() & SWT.CHECK);
            assertTrue(items[2].getSelection());
            assertFalse(items[2].getEnabled());
            // The tooltip is the title "Mode", not the description "other".
            assertEquals("Mode", items[2].getToolTipText());
            state[0] = true;
            // Running the collected listeners signals a state change, and the next Show re-runs
            // updateState so the item becomes enabled.
            listeners.forEach(Runnable::run);
            menu.notifyListeners(SWT.Show, new Event());
            assertTrue(items[2].getEnabled());
            items[0].notifyListeners(SWT.Selection, new Event());
            items[1].notifyListeners(SWT.Selection, new Event()); // no payload: must not run
            // Only "Run" counts, once; the second item's selection must leave the counter alone.
            assertEquals(1, ran[0]);
        } finally {
            shell.dispose();
        }
    }
}
