/*
 * Builds the diff view: a header label above a stack that shows either the combined pane or a
 * split of left pane, move gutter and right pane, chosen by the stored unified setting. refresh
 * computes contents on a virtual thread through ChangesModel, and showContents then pushes the
 * result, on the UI thread, into all three panes, the header and the gutter. Before each rebuild
 * storeCarets records every pane's caret in the current contents so the panes can find it again.
 * State listeners are told of layout, loading and content changes.
 */
package nortania;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// The diff view of two texts: a unified pane, or two side panes with a gutter of move arrows between them.
public class ChangesView implements StateNotifier {
    /**
     * Settings key for the layout choice; an unset value counts as unified.
     */
    private static final String UNIFIED = "changesView.unified";
    final EditHandler editHandler;
    final List<Runnable> stateListeners = new ArrayList<>();
    final SettingsStore settings = new SettingsStore();
    final Composite splitLayout;
    final ChangesPane leftView, rightView, compareView;
    final ChangeGutter changeGutter;
    /**
     * True while a background refresh runs; reset on the UI thread when it ends.
     */
    boolean loading;
    @Nullable Contents content;
    private final Composite panel;
    private final StackLayout stack = new StackLayout();
    private final LabelTextSetter header;
    private final ChangesModel model;
    /**
     * All three panes, combined first, for the loops that store, show or clear them.
     */
    private final ChangesPane[] panes;
    @Nullable private ContentSource source;
    /**
     * The side pane activated last, which is the line cursor in split layout; it starts as the
     * right pane.
     */
    private ChangesPane lastSide;

    public ChangesView(Composite parent, EditHandler editHandler) {
        this.editHandler = editHandler;
        Composite root = new Composite(parent, SWT.NONE);
        root.setLayout(new GridLayout());
        Label label = new Label(root, SWT.NONE);
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        header = new LabelTextSetter(this, label);
        panel = new Composite(root, SWT.NONE);
        panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        panel.setLayout(stack);
        DiffColors colors = new DiffColors();
        PaneStyle style = new PaneStyle();
        compareView = new ChangesPane(panel, colors, style, null);
        splitLayout = new Composite(panel, SWT.NONE);
        // Three columns with no margins or spacing, filled in creation order: left pane, gutter,
        // right pane.
        GridLayout split = new GridLayout(3, false);
        split.marginWidth = split.marginHeight = split.horizontalSpacing = 0;
        splitLayout.setLayout(split);
        leftView = new ChangesPane(splitLayout, colors, style, Side.LEFT);
        changeGutter = new ChangeGutter(splitLayout, this, colors, new ChangeNavigator(this));
        rightView = new ChangesPane(splitLayout, colors, style, Side.RIGHT);
        panes = new ChangesPane[] {compareView, leftView, rightView};
        // The model tracks the three panes' caret keys across rebuilds and checks access against
        // the display's thread.
        model = new ChangesModel(parent.getDisplay().getThread(), List.of(compareView.caretKey, leftView.caretKey, rightView.caretKey));
        lastSide = rightView;
        // All panes share fixed view settings: tab width 4 and offset 0.
        SyncedPositionListener viewSettings = new SyncedPositionListener(this, new TextViewSettings() {
            public int getTabWidth() {
                return 4;
            }

            public int getOffset() {
                return 0;
            }
        });
        // The same five actions go to every pane; the view mode starts checked when the stored
        // setting is not unified.
        UiAction[] shared = {
                titled(new RefreshTask(this, this), "Refresh"),
                titled(new ScrollSyncTask(this, root::getShell), "Go to Line..."),
                titled(new UnifiedViewMode(this, this, !settings.getBoolean(UNIFIED, true)), "Side by Side"),
                titled(new EnableTask(this), "Collapse Unchanged"),
                titled(new DisableTask(this), "Show All Lines")};
        for (ChangesPane pane : panes) {
            pane.applyViewState(viewSettings);
            // Each pane gets its own Copy action, wrapping that pane's copy.
            pane.attachTask(titled(new DelegatingTask(this, pane.createCopyAction()::run), "Copy"));
            // a click on a collapsed placeholder expands the run it hides
            pane.getTextWidget().addListener(SWT.MouseDown, e -> {
                int line = pane.getTextWidget().getLineIndex(e.y);
                // Acts only on a left click on a placeholder line while contents are shown.
                if (e.button == 1 && content != null && pane.table.extraLines[line] instanceof CollapsedBlock hidden) {
                    // The placeholder's first hidden row is mapped to left and right file lines
                    // through the pane's own view, combined or side.
                    SyncView rows = pane.side == null ? pane.table.content.getCombinedView() : pane.table.content.getSideView(pane.side);
                    // Carets are stored before the model changes so showContents can restore them.
                    storeCarets();
                    model.applyChange(content, VisibilityChange.EXPAND, rows.getLeftLine(hidden.from), rows.getRightLine(hidden.from));
                    showContents();
                }
            });
            if (pane.side != null) {
                titled(new TextEditTask(this, pane.getTextWidget(), pane.side), "Edit");
                GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
                data.widthHint = 0; // equal widths, whatever the text
                pane.getTextWidget().setLayoutData(data);
                pane.getTextWidget().addListener(SWT.Paint, e -> changeGutter.redraw());
                // Remembers the last activated side for getLineCursor.
                pane.setActivateHandler(() -> lastSide = pane);
                ChangesPane other = pane == leftView ? rightView : leftView;
                // When the caret line moves in the focused side pane, the other pane follows to
                // the aligned line, capped at its last line; the focus check keeps the follower's
                // own listener from echoing back.
                pane.setLineChangeListener(line -> {
                    if (pane.isFocused() && content != null) {
                        other.setCaretLine(Math.min(alignedLine(pane.side, line), other.getLineCount() - 1));
                    }
                });
            }
            for (UiAction action : shared) {
                pane.attachTask(action);
            }
        }
        // Initial layout from the stored setting, unified unless set otherwise.
        setLayout(settings.getBoolean(UNIFIED, true) ? compareView.getTextWidget() : splitLayout);
    }

    private static UiAction titled(UiAction action, String title) {
        action.setTitle(title);
        return action;
    }

    @Override
    public void addListener(@NotNull Runnable listener) {
        stateListeners.add(listener);
    }

    public void setSource(@Nullable ContentSource source) {
        this.source = source;
        // A null source clears the model and the panes at once, and refresh then returns early; a
        // non-null source starts a background load.
        if (source == null) {
            model.clearContents();
            showContents();
        }
        refresh();
    }

    boolean hasContent() {
        return content != null;
    }

    LineCursor getLineCursor() {
        // In split layout the last active side pane is the cursor, otherwise the combined pane.
        return stack.topControl == splitLayout ? lastSide : compareView;
    }

    void setLayout(@NotNull Control layout) {
        stack.topControl = layout;
        // Lays out all descendants so the new top control is sized, then notifies listeners.
        panel.layout(true, true);
        fireStateChanged();
    }

    void setActive(boolean active) {
        // Carets are stored before the model is toggled so the rebuilt contents keep them.
        storeCarets();
        model.setEnabled(active);
        showContents();
    }

    void refresh() {
        // The source is read once, so a later setSource doesn't change this run's input.
        ContentSource input = source;
        if (input == null) {
            return;
        }
        storeCarets();
        loading = true;
        fireStateChanged();
        Display display = panel.getDisplay();
        // The diff runs on a virtual thread and is never aborted from here; a cancellation leaves
        // the earlier contents in place.
        Thread.ofVirtual().start(() -> {
            try {
                model.updateFromSource(input, ChangeSet.EMPTY, null, true, true, AbortSignal.NONE);
            } catch (CancelledException e) {
                // keep the shown contents
            } finally {
                // Always posts back, even after an exception, so loading is reset; skipped if the
                // panel has been disposed by then.
                display.asyncExec(() -> {
                    if (!panel.isDisposed()) {
                        loading = false;
                        showContents();
                    }
                });
            }
        });
    }

    /** The pane line on the other side aligned with the given pane line of this side. */
    int alignedLine(Side side, int line) {
        // Maps the other side's file line to its pane line through posToCompactIndex, clamped to
        // the last entry, and gives 0 for an empty table; for a file line of 7 and five entries,
        // toPane[4] is used.
        int[] toPane = content.getLineInfo(side.opposite()).posToCompactIndex;
        return toPane.length == 0 ? 0 : toPane[Math.min(alignedFileLine(side, line), toPane.length - 1)];
    }

    /** The other side's file line aligned with the given pane line of this side. */
    int alignedFileLine(Side side, int line) {
        LineTable table = content.getLineInfo(side);
        for (int l = Math.min(line, table.getLineCount() - 1); l >= 0; l--) {
            int other = side.isLeft() ? table.toRightLine(l) : table.toLeftLine(l);
            if (other >= 0) {
                return l < line ? other + 1 : other;
            }
        }
        return 0;
    }

    /** Records each pane's caret in the shown contents before the model rebuilds them. */
    private void storeCarets() {
        // Nothing to record before the first contents arrive.
        if (content != null) {
            for (ChangesPane pane : panes) {
                pane.storeCaret(content);
            }
        }
    }

    private void showContents() {
        // Takes the model's latest contents; null clears every pane and the header.
        content = model.getContents();
        if (content != null) {
            for (ChangesPane pane : panes) {
                pane.show(content);
            }
            // The header joins the source's text with the contents' own description.
            StringBuilder text = new StringBuilder(String.valueOf(source));
            content.appendDescription(text);
            header.setText(text.toString());
            // Lays out the root again so the header label fits its new text.
            panel.getParent().layout();
        } else {
            for (ChangesPane pane : panes) {
                pane.clear();
            }
            header.setText("");
        }
        changeGutter.redraw();
        fireStateChanged();
    }

    private void fireStateChanged() {
        // Iterates over a copy, so a listener may add listeners while being notified.
        for (Runnable listener : new ArrayList<>(stateListeners)) {
            listener.run();
        }
    }
}
