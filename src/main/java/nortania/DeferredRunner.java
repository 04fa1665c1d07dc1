/*
 * Queues tasks and runs them later on the text widget's UI thread in insertion order, with one
 * posted drain per batch.
 */
package nortania;

import java.util.ArrayDeque;

import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

/** Runs queued work later on the UI thread, in order. */
final class DeferredRunner {
    private final StyledText text;
    private final ArrayDeque<Runnable> queue = new ArrayDeque<>();

    DeferredRunner(@NotNull StyledText text) {
        this.text = text;
    }

    void schedule(@NotNull Runnable r) {
        queue.add(r);
        // Only a task added to an empty queue posts a drain; later ones join the pending drain.
        if (queue.size() == 1) {
            text.getDisplay().asyncExec(this::drain);
        }
    }

    boolean isDeferred(int line) {
        return !queue.isEmpty();
    }

    private void drain() {
        // Tasks added while draining run in this same pass, since the loop checks the queue again
        // after each task.
        while (!queue.isEmpty()) {
            // Once the widget is disposed, all pending tasks are dropped.
            if (text.isDisposed()) {
                queue.clear();
                return;
            }
            queue.poll().run();
        }
    }
}
