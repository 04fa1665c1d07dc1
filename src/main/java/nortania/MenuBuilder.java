/*
 * Adds push items to one SWT Menu, each running its action when selected. add resolves an action
 * id through an ActionRegistry to a title, followed by a tab and the first accelerator. format
 * spells an accelerator out as modifier names and then the key.
 */
package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

// Appends items to an SWT menu (ContextMenu creates it).
public class MenuBuilder {
    private static final int[] MODIFIERS = {SWT.CTRL, SWT.ALT, SWT.SHIFT, SWT.COMMAND};
    /**
     * The first four entries are the names for MODIFIERS at the same indices. From index 4 come
     * key names in SWT's key-code order, from ARROW_UP to INSERT.
     */
    private static final String[] NAMES = {"Ctrl", "Alt", "Shift", "Cmd", "Up", "Down", "Left", "Right", "Page Up", "Page Down", "Home", "End", "Insert"};
    private final Menu menu;

    MenuBuilder(@NotNull Menu menu) {
        this.menu = menu;
    }

    // The registered title and first accelerator; an unregistered id shows its name.
    public void add(@NotNull ActionId id, @NotNull ActionHandler handler, @NotNull ActionRegistry registry) {
        ActionRegistration registration = registry.get(id);
        String text = registration == null ? id.id() : registration.getTitle();
        if (registration != null && registration.getAccelerators().length > 0) {
            text += "\t" + format(registration.getAccelerators()[0]);
        }
        // The enabled state is read once, when the item is built.
        item(text, handler.isEnabled(id), () -> handler.perform(id));
    }

    void add(@NotNull TextMenuContribution contribution) {
        contribution.fill(this);
    }

    void item(@NotNull String text, boolean enabled, @NotNull Runnable action) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.setEnabled(enabled);
        item.addListener(SWT.Selection, e -> action.run());
    }

    static String format(int accelerator) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < MODIFIERS.length; i++) {
            if ((accelerator & MODIFIERS[i]) != 0) {
                text.append(NAMES[i]).append('+');
            }
        }
        // Masks off the modifier bits, leaving the key code.
        int key = accelerator & SWT.KEY_MASK;
        // e.g. SWT.CTRL | SWT.SHIFT | 's' gives "Ctrl+Shift+S", SWT.ALT | SWT.F5 gives "Alt+F5",
        // and SWT.ARROW_UP maps to NAMES[4], "Up". Modifiers always appear in the order Ctrl, Alt,
        // Shift, Cmd.
        return text.append(key >= SWT.ARROW_UP && key <= SWT.INSERT ? NAMES[key - SWT.ARROW_UP + 4]
                : key >= SWT.F1 && key <= SWT.F20 ? "F" + (key - SWT.F1 + 1)
                : String.valueOf((char) Character.toUpperCase(key))).toString();
    }
}
