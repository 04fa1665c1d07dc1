package nortania;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

// A popup menu, filled on demand and disposed once hidden.
public final class ContextMenu {
    // x, y: display coordinates, as in a MenuDetect event.
    public static void show(@NotNull Consumer<MenuBuilder> filler, int x, int y, @NotNull Control control) {
        Menu menu = new Menu(control);
        filler.accept(new MenuBuilder(menu));
        menu.addListener(SWT.Hide, e -> menu.getDisplay().asyncExec(menu::dispose));
        menu.setLocation(x, y);
        menu.setVisible(true);
    }
}
