/*
 * Base class for one read-only pane of a diff view. It wraps an SWT StyledText, tracks the caret
 * line and focus state, and leaves line indexing, change detection and line background painting to
 * subclasses through abstract methods. Caret, resize, focus and dispose events all go through
 * handleEvent, which keeps currentLine and active in step with the widget, repaints the
 * current-line background, notifies listeners, and shows the caret only on selected or changed
 * lines. scrollToLine puts a line in view and can scroll horizontally to a change, depending on
 * the scroll option. Static helpers build the gutter ChangeArrow for a change block and choose its
 * direction, colors and callbacks.
 */
package nortania;

import com.syntevo.q.core.prop.IntOption;

import java.util.List;
import java.util.function.IntConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Caret;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class DiffTextView {
    /**
     * Read on every call to scrollToLine, so a change to the option takes effect without
     * recreating the view.
     */
    private static final IntOption SCROLL_OPTION = new ScrollHorizontallyOption();
    static final ArrowDirection DEFAULT_POSITION = ArrowDirection.NORTH_EAST;
    protected final DiffStyledText textWidget;
    private final DeferredRunner deferredRunner;
    protected final DiffColors colorScheme;
    private final Caret caret;
    /**
     * Shared horizontal offset, set through setOffset or applyViewState and exposed to subclasses
     * through getOffset.
     */
    private int offset;
    private CaretMoveListener caretListener;
    private SelectionSource selectionSource;
    /**
     * True while the text widget has focus, and cleared for the duration of setTextSilently; it
     * gates the current-line background updates.
     */
    private boolean active;
    /**
     * Caret line as last recorded by the CaretMoved handler rather than read back from the widget;
     * it starts at 0.
     */
    private int currentLine;
    private IntConsumer lineChangeListener;
    private Runnable activateHandler;

    protected DiffTextView(Composite parent, DiffColors colorScheme, PaneStyle paneStyle) {
        // Assigned before setPaneBackground below, because that method reads the color scheme.
        this.colorScheme = colorScheme;
        this.textWidget = new DiffStyledText(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY);
        WidgetNames.register("own", textWidget);
        setPaneBackground(false);
        this.caret = textWidget.getCaret();

        TextWidgetSetup.configure(textWidget);

        // Repaint the whole client area whenever the horizontal scroll bar moves
        textWidget.getHorizontalBar().addListener(SWT.Selection, event -> {
            Rectangle clientArea = textWidget.getClientArea();
            // The final false limits the redraw to this widget and leaves its children alone.
            textWidget.redraw(0, 0, clientArea.width, clientArea.height, false);
        });

        TextPaneSupport.install(textWidget);
        PaneStyling.apply(textWidget, paneStyle);

        deferredRunner = new DeferredRunner(textWidget);
        // The supplier reads the field each time it is called, so a source set later through
        // setSelectionSource is picked up.
        SelectionSources.bind(textWidget, () -> selectionSource);

        // One handler serves caret, resize, focus and dispose events; the second resize listener
        // below redraws only when the width grows.
        Listener handler = event -> handleEvent(event);
        textWidget.addListener(ST.CaretMoved, handler);
        textWidget.addListener(SWT.Resize, handler);
        textWidget.addListener(SWT.FocusIn, handler);
        textWidget.addListener(SWT.FocusOut, handler);
        textWidget.addListener(SWT.Dispose, handler);
        textWidget.addListener(SWT.Resize, new ResizeRedrawListener(this));
    }

    public final StyledText getTextWidget() {
        return textWidget;
    }

    public boolean isFocused() {
        return textWidget.isFocusControl();
    }

    public final void setTabWidth(int width) {
        textWidget.setTabs(width);
    }

    public void setFont(@Nullable final Font font) {
        textWidget.setFont(font);
        // Reads the font back from the widget instead of using the argument, so a null argument
        // still gives the caret the font the widget ends up with.
        caret.setFont(textWidget.getFont());
    }

    protected final int getOffset() {
        return offset;
    }

    public final void setOffset(final int offset) {
        this.offset = offset;
        // Repaints so that anything painted from getOffset shows the new value at once.
        textWidget.redraw();
    }

    protected final void setPaneBackground(boolean focus) {
        textWidget.setBackground(focus
                ? colorScheme.getFocusedBackground()
                : colorScheme.getUnfocusedBackground());
    }

    public final void applyViewState(final TextViewSettings state) {
        setTabWidth(state.getTabWidth());
        setOffset(state.getOffset());
    }

    public void scheduleRunnable(Runnable runnable) {
        deferredRunner.schedule(runnable);
    }

    public boolean isLineDeferred(int line) {
        return deferredRunner.isDeferred(line);
    }

    public void setSelectionSource(SelectionSource source) {
        this.selectionSource = source;
    }

    @NotNull
    protected final Color[] getLineColors(int line, int offset, ColorPalette palette, LineTable table) {
        // Assert fails when the table has no segments for the line.
        return SegmentColors.compute(Assert.notNull(table.getSegments(line)), offset, palette);
    }

    public void setActivateHandler(Runnable handler) {
        this.activateHandler = handler;
    }

    public void setLineChangeListener(IntConsumer lineChangeListener) {
        this.lineChangeListener = lineChangeListener;
    }

    /**
     * Clamps the current line into the visible span [from, to); an empty span returns its start.
     * Example: for span 10..25, currentLine 40 gives 24 and currentLine 3 gives 10.
     */
    public int getClampedLine() {
        LineRange range = VisibleLines.getSpan(textWidget);
        return range.getFrom() == range.getTo()
                ? range.getFrom()
                : Math.clamp(currentLine, range.getFrom(), range.getTo() - 1);
    }

    /**
     * The selection and caret are read when the returned Runnable runs, not when it is created.
     */
    public Runnable createCopyAction() {
        return () -> {
            Point sel = textWidget.getSelection();
            String res;
            if (sel.x < sel.y) {
                // getText takes an inclusive end, hence sel.y - 1.
                res = textWidget.getText(sel.x, sel.y - 1);
            } else {
                // without a selection, the caret's line is copied

                int line = textWidget.getLineAtOffset(sel.x);
                // The last line has no next line start to measure against, so it is copied without
                // a line delimiter.
                if (line == textWidget.getLineCount() - 1) {
                    res = textWidget.getLine(line);
                } else {
                    int lineStartOffset = textWidget.getOffsetAtLine(line);
                    int nextLineStartOffset = textWidget.getOffsetAtLine(line + 1);
                    res = textWidget.getText(lineStartOffset, nextLineStartOffset - 1);
                }
            }
            UiUtil.copyToClipboard(res);
        };
    }

    public final int getCaretPixelY() {
        int caretLine = textWidget.getLineAtOffset(textWidget.getCaretOffset());
        // Pixel position of the caret line, measured from the top of the client area.
        return textWidget.getLinePixel(caretLine);
    }

    /**
     * @param line               the line to which the caret should be set
     * @param caretColumnOffset  the caret offset within `line` or <code>null</code> to scroll horizontally according to the scroll option.
     * @param verticalPixelOffset = the pixel offset between the top of the pane and the caret line or <code>null</code> for the middle of the pane.
     * @param carets the ranges whose first entry is scrolled into view horizontally
     * @return <code>true</code> if the view was scrolled vertically.
     */
    public final boolean scrollToLine(int line, @Nullable Integer caretColumnOffset, @Nullable Integer verticalPixelOffset, @Nullable List<ChangeRange> carets) {
        // A line outside the widget leaves the caret and scroll position as they are and reports
        // no vertical scroll.
        if (!NumberUtil.isInRange(0L, line, textWidget.getLineCount() - 1)) {
            return false;
        }

        int topPixel = textWidget.getTopPixel();
        Rectangle clientArea = textWidget.getClientArea();
        // Offset of the line start; it becomes the caret offset and is later moved by a column or
        // by a change start.
        int caretOffset = textWidget.getOffsetAtLine(line);
        // The offset equals the char count only for an empty last line or empty text, where there
        // is no character to measure.
        if (caretOffset < textWidget.getCharCount()) {
            Rectangle textBounds;
            try {
                textBounds = textWidget.getTextBounds(caretOffset, caretOffset);
            } catch (IllegalArgumentException e) {
                // Rethrown with the line and offset against their totals, to help diagnose the
                // failure.
                throw new TextPaneException(
                        "line=" + line + "/" + textWidget.getLineCount()
                                + ", offset=" + caretOffset + "/" + textWidget.getCharCount());
            }
            // only scroll when the line is outside the middle half of the pane or a pixel offset is given
            if (textBounds.y + textBounds.height < clientArea.y + clientArea.height / 4
                    || textBounds.y > clientArea.y + (clientArea.height * 3) / 4
                    || verticalPixelOffset != null) {
                // With a client height of 400 the view scrolls only when the line ends above 100
                // or starts below 300, unless a pixel offset is given.
                int hOffset = verticalPixelOffset != null
                        ? verticalPixelOffset
                        : clientArea.height / 2;
                // The bounds are relative to the viewport, so adding topPixel converts them to a
                // document pixel, and subtracting hOffset puts the line that far below the top.
                // Example: topPixel 1000, bounds.y 350, height 400 and no offset give a new top of
                // 1150, which puts the line at 200.
                textWidget.setTopPixel(textBounds.y - hOffset + topPixel);
            }
        } else {
            // make sure at least this is visible
            textWidget.setTopPixel(Integer.MAX_VALUE);
        }

        // An explicit column places the caret there and skips horizontal scrolling.
        if (caretColumnOffset != null) {
            caretOffset += caretColumnOffset;
        } else if (textWidget.getHorizontalBar().getVisible()) {
            // A value of 0 leaves the horizontal scroll as it is. A value of 1 scrolls to the line
            // start. A value of 2 scrolls to the first change range when one is given and
            // otherwise also to the line start.
            int scrollHOption = SCROLL_OPTION.getValue();
            ChangeRange caret = CollectionUtil.firstOrNull(carets);
            if (caret != null && scrollHOption == 2) {
                int first = caret.getStart();
                int last = caret.getEnd();
                Assert.check(last >= first);
                // x1 and x2 are the pixel positions of the change start and end, relative to the
                // client area.
                int x1 = textWidget.getLocationAtOffset(caretOffset + first).x;
                int x2 = textWidget.getLocationAtOffset(caretOffset + last).x;
                int textWidth = clientArea.width - textWidget.getLeftMargin();
                int visibleWidth = textWidth / 10;
                // The target is the change end, capped so that the change start stays within the
                // left 80% of the text width; delta then moves that point to one tenth of the
                // width from the right edge. Example: width 1000 with no margin gives visibleWidth
                // 100. With x1 1500 and x2 1600, relPos is 1600 and delta 700, which leaves the
                // end at 900. With x2 3000, relPos is 2300 and the start lands at 100.
                int relPos = Math.min(x2, x1 + textWidth - 2 * visibleWidth);
                int delta = relPos - (clientArea.width - visibleWidth);
                scrollHorizontal(textWidget.getHorizontalPixel() + delta);
                // The caret moves to the start of the change.
                caretOffset += first;
            } else if (scrollHOption > 0) {
                scrollHorizontal(0);
            }
        }

        textWidget.setCaretOffset(caretOffset);

        textWidget.redraw();
        // Compared with the top pixel captured before any scrolling.
        return textWidget.getTopPixel() != topPixel;
    }

    public final int getLine() {
        return currentLine;
    }

    public final void setCaretLine(int line) {
        // The caret is placed at the start of the line.
        textWidget.setCaretOffset(textWidget.getOffsetAtLine(line));
    }

    /**
     * Overridable hook through which scrollToLine does all its horizontal scrolling.
     */
    protected void scrollHorizontal(int offset) {
        textWidget.setHorizontalPixel(offset);
    }

    public void attachTask(UiAction action) {
        ActionBindings.bind(action, textWidget);
    }

    protected final void setContent(LineTable content) {
        setTextSilently(content.getText());
        // The table must describe exactly as many lines as the widget holds after setText.
        Assert.check(content.getLineCount() == textWidget.getLineCount());
    }

    protected final void setTextSilently(String text) {
        // active is cleared during setText so that caret events raised by the replacement skip the
        // line background and highlight updates; finally restores the previous value even if
        // setText throws.
        boolean wasActive = this.active;
        this.active = false;
        try {
            textWidget.setText(text);
        } finally {
            this.active = wasActive;
        }
    }

    public void setWordWrap(boolean wrap) {
        textWidget.setWordWrap(wrap);
    }

    /**
     * Maps a widget line to the index reported to the caret listener; a negative result suppresses
     * the notification.
     */
    protected abstract int indexForLine(int line);

    /**
     * Decides whether the caret is shown on a line when no text is selected.
     */
    protected abstract boolean hasChange(int line);

    private void handleEvent(Event e) {
        switch (e.type) {
            case SWT.Resize -> textWidget.redraw();
            case SWT.Dispose -> caret.dispose();
            case SWT.FocusIn, SWT.FocusOut -> {
                // active follows focus; only on FocusIn does the activate handler run, after the
                // repaint.
                active = e.type == SWT.FocusIn;
                refreshHighlights();
                updateCaretVisibility();
                if (e.type == SWT.FocusIn && activateHandler != null) {
                    activateHandler.run();
                }
            }
            case ST.CaretMoved -> {
                int caretOffset = textWidget.getCaretOffset();
                int line = textWidget.getLineAtOffset(caretOffset);
                // The line-level work runs only when the caret changes line; the column
                // notification below runs on every caret move.
                if (line != currentLine) {
                    int prevLine = currentLine;
                    currentLine = line;

                    if (active) {
                        // Restores the previous line's own background before the new line is
                        // highlighted.
                        updateLineBackground(prevLine, false);
                        refreshHighlights();
                    }

                    if (lineChangeListener != null) {
                        lineChangeListener.accept(line);
                    }

                    // Runs later on the widget's display instead of inside this event.
                    UiUtil.asyncExec(() -> updateCaretVisibility(), textWidget);
                }
                // Sent only while the widget has focus; column is the offset from the start of the
                // line.
                if (caretListener != null && textWidget.isFocusControl()) {
                    int column = caretOffset - textWidget.getOffsetAtLine(line);
                    int index = indexForLine(line);
                    if (index >= 0) {
                        caretListener.caretMoved(index, column, caretOffset);
                    }
                }
            }
            default -> {
            }
        }
    }

    private void updateCaretVisibility() {
        // Without a selection, the caret is hidden on lines that have no change.
        boolean showCaret = textWidget.isTextSelected() || hasChange(currentLine);
        textWidget.setCaret(showCaret ? caret : null);
    }

    private void refreshHighlights() {
        // While unfocused, -1 tells the subclass to paint no highlight.
        paintLineHighlight(active ? currentLine : -1);
        updateLineBackground(currentLine, active);
    }

    private void updateLineBackground(int line, boolean active) {
        // Lines outside the widget are ignored, which covers a previous line left over after the
        // text changed.
        if (line < 0 || line >= textWidget.getLineCount()) {
            return;
        }

        Color color;
        if (active) {
            // With current-line highlighting turned off, an active line keeps its existing
            // background.
            if (!colorScheme.isCurrentLineHighlighted()) {
                return;
            }
            color = colorScheme.getCurrentLineColor();
        } else {
            // Subclass color; null gives the widget's default background.
            color = lineBackground(line);
        }

        textWidget.setLineBackground(line, 1, color);
    }

    protected abstract void paintLineHighlight(int line);

    @Nullable
    protected abstract Color lineBackground(int line);

    /**
     * Returns null when no location can be built for the block, or when there is no navigator and
     * neither side changed. With a navigator, the arrow both navigates and applies, and is enabled
     * as canApply reports; the block's exclusive end becomes an inclusive last line.
     */
    @Nullable
    public static ChangeArrow createGotoAction(@NotNull DiffColors colorScheme, @Nullable ChangeHandler navigator, @NotNull Side side, @NotNull InnerBlock block) {
        ChangeLocation info = ChangeLocation.create(side, block);
        if (info == null) {
            return null;
        }
        ChangeSet status = Assert.notNull(block.getStatus());
        if (navigator != null) {
            return createAction(colorScheme, info, createNavigateTask(navigator, info), createApplyTask(navigator, info), navigator.canApply(info), block.getFrom(), block.getTo() - 1);
        } else if (isSideChanged(status)) {
            return createDefaultAction(colorScheme, block.getFrom(), block.getTo() - 1);
        }
        return null;
    }

    @Nullable
    public static List getChangeLines(@NotNull LineTable table, @Nullable InnerBlock canonicalRun, int localLineIndex) {
        return canonicalRun != null && canonicalRun.isModified()
                ? canonicalRun.getChanges(localLineIndex)
                : table.getChanges(localLineIndex);
    }

    @NotNull
    public static Color pickColor(@NotNull DiffColors colorScheme, @NotNull InnerBlock canonicalRun, @NotNull Color gutterColor) {
        return canonicalRun.isModified() ? colorScheme.getMarkerColor() : gutterColor;
    }

    static boolean isSideChanged(@NotNull ChangeSet status) {
        return !status.getLeft().isEmpty() || !status.getRight().isEmpty();
    }

    @NotNull
    static ChangeArrow createDefaultAction(@NotNull DiffColors colorScheme, int first, int last) {
        return buildAction(colorScheme, DEFAULT_POSITION, null, null, false, first, last);
    }

    /**
     * Reports an added block as modified when its right-side blocks are all modified and cover its
     * right range without gaps, and does the same for a removed block on the left side; any other
     * type is returned unchanged.
     */
    @NotNull
    static ChangeType resolveStatus(@NotNull SideChangeBlock block) {
        ChangeType status = block.getType();
        if (status == ChangeType.added && isSequentialRange(block.getBlocks(Side.RIGHT), block.getFrom(Side.RIGHT), block.getTo(Side.RIGHT))
                || status == ChangeType.removed && isSequentialRange(block.getBlocks(Side.LEFT), block.getFrom(Side.LEFT), block.getTo(Side.LEFT))) {
            return ChangeType.modified;
        }
        return status;
    }

    @NotNull
    static Runnable createNavigateTask(@NotNull ChangeHandler navigator, @NotNull ChangeLocation target) {
        return new NavigateRunnable(navigator, target);
    }

    @NotNull
    static Runnable createApplyTask(@NotNull ChangeHandler navigator, @NotNull ChangeLocation target) {
        return () -> navigator.apply(target);
    }

    /**
     * The shorter side sets the base. Outer is at least 8 and inner at least 6, but outer never
     * exceeds the height and inner never exceeds the width. Example: 40x20 gives base 20, outer 10
     * and inner 6; 10x10 gives outer 8 and inner 6.
     */
    @NotNull
    static ArrowSize computeIconSize(@NotNull Rectangle area) {
        int width = Math.min(area.width, area.height);
        int outerSize = Math.min(area.height, Math.max(8, width / 2));
        int innerSize = Math.min(area.width, Math.max(6, width / 3));
        return new ArrowSize(innerSize, outerSize);
    }

    @NotNull
    static ChangeArrow createAction(@NotNull DiffColors colorScheme, @NotNull ChangeLocation target, @NotNull Runnable navigation, @Nullable Runnable apply, boolean enabled, int startLine, int endLine) {
        return buildAction(colorScheme, getDirection(target), navigation, apply, enabled, startLine, endLine);
    }

    /**
     * A target with changes on either side gets the NORTH_EAST arrow; otherwise the arrow points
     * up or down toward the target.
     */
    @NotNull
    static ArrowDirection getDirection(@NotNull ChangeLocation target) {
        if (isSideChanged(target.getStatus())) {
            return DEFAULT_POSITION;
        }
        return target.isAbove() ? ArrowDirection.UP : ArrowDirection.DOWN;
    }

    /**
     * An enabled arrow is filled with the marker color and has a focused-background inner area; a
     * disabled arrow has no fill and a neutral inner area. The outline always uses the marker
     * color.
     */
    @NotNull
    private static ChangeArrow buildAction(@NotNull DiffColors colorScheme, @NotNull ArrowDirection arrow, @Nullable Runnable navigation, @Nullable Runnable apply, boolean enabled, int startLine, int endLine) {
        Color background = enabled
                ? colorScheme.getMarkerColor()
                : null;
        Color foreground = colorScheme.getMarkerColor();
        Color innerAreaColor = enabled
                ? colorScheme.getFocusedBackground()
                : colorScheme.getNeutralColor();
        return new ChangeArrow(
                new ArrowShape(arrow, innerAreaColor),
                background,
                foreground,
                colorScheme.getNeutralColor(),
                navigation,
                apply,
                startLine,
                endLine);
    }

    /**
     * Checks that every interval is modified and that the intervals chain end to start, from
     * expectedStart to exactly expectedEnd; an empty list fails. Example: [2,5) and [5,9) match
     * 2..9, but a gap at 6 or an unmodified interval does not.
     */
    private static boolean isSequentialRange(@NotNull List intervals, int expectedStart, int expectedEnd) {
        if (intervals.isEmpty()) {
            return false;
        }

        int cursor = expectedStart;
        for (InnerBlock interval : (List<InnerBlock>) intervals) {
            if (!interval.isModified() || interval.getFrom() != cursor) {
                return false;
            }
            cursor = interval.getTo();
        }
        return cursor == expectedEnd;
    }
}
