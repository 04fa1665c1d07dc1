/*
 * A text pane of the diff view that shows one side's lines or, when side is null, the combined
 * lines of both. show takes the line table from Contents, collects this side's moved parts, fills
 * the text, colours each line and puts the caret back from caretKey; storeCaret must run on the
 * old Contents before a rebuild so the caret can be found again. A paint listener labels collapsed
 * placeholder lines, and the focus state switches the pane background.
 */
package nortania;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// A diff pane: one side's layout lines (SideLineInfo) or, with side null, the combined lines (ChangeMap).
class ChangesPane extends DiffTextView implements LineCursor {
    private static final Color ADDED = new Color(215, 245, 215);
    private static final Color REMOVED = new Color(250, 215, 215);
    private static final Color MOVED = new Color(215, 225, 250);
    private static final Color COLLAPSED = new Color(236, 236, 236);
    @Nullable final Side side;
    final InnerLocation caretKey = new InnerLocation(); // the caret's tracked position across rebuilds
    /**
     * Parts of this side's change blocks that report isModified, refilled by show; lineBackground
     * paints the lines they cover as moved.
     */
    final List<InnerBlock> movedParts = new ArrayList<>();
    /**
     * Null before the first show and after clear.
     */
    @Nullable LineTable table;
    private boolean focused;

    ChangesPane(Composite parent, DiffColors colors, PaneStyle style, @Nullable Side side) {
        this.side = side;
        super(parent, colors, style);
        // a collapsed placeholder is an empty line of its own; it names the number of hidden lines
        textWidget.addListener(SWT.Paint, e -> {
            // Walks only the visible lines, from the top index until a line starts below the
            // bottom of the repainted area; stops at once when no table is set.
            for (int i = textWidget.getTopIndex(); table != null && i < table.getLineCount() && textWidget.getLinePixel(i) < e.y + e.height; i++) {
                if (table.extraLines[i] instanceof CollapsedBlock block) {
                    e.gc.setForeground(colors.getNeutralColor());
                    e.gc.drawString("\u22EF " + block.count + " unchanged lines", textWidget.getLeftMargin(), textWidget.getLinePixel(i), true);
                }
            }
        });
    }

    void show(@NotNull Contents contents) {
        // The combined pane reads the line-change map, a side pane that side's line info.
        LineTable table = side == null ? contents.getLineChanges() : contents.getLineInfo(side);
        this.table = table;
        // Cleared first so parts from the previous contents don't linger.
        movedParts.clear();
        if (side != null) {
            // Both side panes read the same list, getChanges(true), and take from each block only
            // the parts of their own side.
            for (SideChangeBlock block : (List<SideChangeBlock>) contents.getChanges(true)) {
                for (InnerBlock part : (List<InnerBlock>) block.getBlocks(side)) {
                    if (part.isModified()) {
                        movedParts.add(part);
                    }
                }
            }
        }
        setContent(table);
        // Backgrounds are set after setContent, one line at a time, for every table line.
        for (int i = 0; i < table.getLineCount(); i++) {
            textWidget.setLineBackground(i, 1, lineBackground(i));
        }
        // A value of -1 means the tracked position wasn't found, and the caret is then left
        // unmoved.
        int caret = trackedCaretLine(contents);
        if (caret >= 0) {
            setCaretLine(caret);
        }
        // the line colours above paint over the caret line's highlight
        if (focused && colorScheme.isCurrentLineHighlighted()) {
            textWidget.setLineBackground(getLine(), 1, colorScheme.getCurrentLineColor());
        }
    }

    void clear() {
        table = null;
        movedParts.clear();
        setTextSilently("");
    }

    /** Records the caret in the contents' tracked positions, which a rebuild carries over. */
    void storeCaret(@NotNull Contents contents) {
        // The combined pane records through the line-change map, a side pane through that side's
        // inner positions; isAbsolute is false in both cases.
        if (side == null) {
            contents.applyLineChange(caretKey, getLine(), false);
        } else {
            contents.applyInnerChange(side, caretKey, getLine(), false);
        }
    }

    /**
     * Finds the caret the same way storeCaret recorded it; for a side pane the result is -1 when
     * the finder returns null.
     */
    private int trackedCaretLine(@NotNull Contents contents) {
        if (side == null) {
            return contents.getLineChanges().getLineNumber(caretKey);
        }
        LinePosition caret = contents.getLineInfo(side).positionFinder.find(caretKey);
        return caret != null ? caret.lineIndex : -1;
    }

    @Override
    public int getLineCount() {
        return textWidget.getLineCount();
    }

    @Override
    public void setLine(int line) {
        scrollToLine(line, null, null, null);
        textWidget.setFocus();
    }

    @Override
    protected int indexForLine(int line) {
        // Maps a pane line to a file line of this side, and the combined pane to a left file line;
        // -1 without a table or past its last line.
        return table == null || line >= table.getLineCount() ? -1
                : side == Side.RIGHT ? table.toRightLine(line) : table.toLeftLine(line);
    }

    @Override
    protected boolean hasChange(int line) {
        // A line counts as changed when its table entry lists any change.
        return table != null && line < table.getLineCount() && !table.getChanges(line).isEmpty();
    }

    @Override
    protected void paintLineHighlight(int line) {
        if (focused != line >= 0) {
            focused = line >= 0;
            setPaneBackground(focused);
        }
    }

    @Override
    @Nullable
    protected Color lineBackground(int line) {
        if (table == null || line >= table.getLineCount()) {
            return null;
        }
        // Moved parts take precedence over change colours; a part covers pane lines [from, to).
        for (InnerBlock part : movedParts) {
            if (line >= part.getFrom() && line < part.getTo()) {
                return MOVED;
            }
        }
        if (hasChange(line)) {
            // The combined pane colours by the line's change side, left meaning removed; a side
            // pane colours every changed line by its own side, left removed and right added.
            boolean removed = side == null ? ((ChangeMap) table).getChangeType(line) == ChangeSide.left : side.isLeft();
            return removed ? REMOVED : ADDED;
        }
        // meta lines: collapsed placeholders and annotations
        return table.lineToDef[line] < 0 ? COLLAPSED : null;
    }
}
