/*
 * Callback that receives a changed list of change ranges; NO_OP ignores the list.
 */
package nortania;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ListObserver {
    ListObserver NO_OP = list -> {};

    void listChanged(@NotNull List<ChangeRange> list);
}
