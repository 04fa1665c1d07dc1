package nortania;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/** Ties a control to the supplier of its selection source, read lazily from the focus control. */
final class SelectionSources {
    static final String KEY = "selectionSource";

    static void bind(@NotNull Control control, @NotNull Supplier<SelectionSource> source) {
        control.setData(KEY, source);
    }
}
