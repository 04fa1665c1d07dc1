/*
 * Draws the strip between the two diff panes and turns clicks on it into navigation or apply
 * actions. Each paint rebuilds hits from both panes' moved parts, with one half of the width per
 * side, and clicks are matched only against those boxes. navigateTo scrolls the opposite pane to a
 * part's counterpart. apply rewrites the opposite side's file with the part moved in and its
 * counterpart removed, then refreshes the view.
 */
package nortania;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

// The strip between the side panes: an arrow per moved part; a click navigates, a click on its inner area applies.
class ChangeGutter extends Canvas {
    private final ChangesView view;
    private final DiffColors colors;
    private final ChangeHandler navigator;
    /**
     * Click boxes from the last paint, left side first, then right.
     */
    private final List<Hit> hits = new ArrayList<>();

    private record Hit(ChangeArrow arrow, Rectangle outer, Rectangle inner) {
    }

    ChangeGutter(Composite parent, ChangesView view, DiffColors colors, ChangeHandler navigator) {
        super(parent, SWT.DOUBLE_BUFFERED);
        this.view = view;
        this.colors = colors;
        this.navigator = navigator;
        GridData data = new GridData(SWT.FILL, SWT.FILL, false, true);
        data.widthHint = 48;
        setLayoutData(data);
        addListener(SWT.Paint, e -> paint(e.gc));
        // Only the primary button acts. The first hit containing the point wins, and its inner
        // area is tested first, so a click there applies rather than navigates.
        addListener(SWT.MouseDown, e -> {
            if (e.button != 1) {
                return;
            }
            for (Hit hit : hits) {
                // a filled arrow is one that canApply
                if (hit.inner.contains(e.x, e.y) && hit.arrow.background() != null) {
                    hit.arrow.apply().run();
                    return;
                }
                if (hit.outer.contains(e.x, e.y)) {
                    hit.arrow.navigation().run();
                    return;
                }
            }
        });
    }

    // SyncedPositionListener passes the panes' tab width and offset on; the arrows depend on neither
    void setTabWidth(int tabWidth) {
        redraw();
    }

    void setOffset(int offset) {
        redraw();
    }

    private void paint(GC gc) {
        // Cleared first so arrows no longer drawn cannot answer clicks; no content leaves it
        // empty.
        hits.clear();
        if (view.content != null) {
            // A 48 px gutter, for example, gives x 0..23 to the left arrows and 24..47 to the
            // right ones.
            int half = getClientArea().width / 2;
            paintSide(gc, view.leftView, Side.LEFT, 0, half);
            paintSide(gc, view.rightView, Side.RIGHT, half, half);
        }
    }

    private void paintSide(GC gc, ChangesPane pane, Side side, int x, int width) {
        StyledText text = pane.getTextWidget();
        for (InnerBlock part : pane.movedParts) {
            ChangeArrow arrow = DiffTextView.createGotoAction(colors, navigator, side, part);
            int top = text.getLinePixel(arrow.startLine());
            // endLine is inclusive, so the box ends where the following line starts.
            Rectangle box = new Rectangle(x, top, width, text.getLinePixel(arrow.endLine() + 1) - top);
            gc.setForeground(DiffTextView.pickColor(colors, part, arrow.borderColor()));
            gc.drawRectangle(x + 2, top, width - 4, box.height - 1);
            ArrowSize size = DiffTextView.computeIconSize(box);
            // The centre sits h below the box top, or at mid-height in a shorter box: with h 8, a
            // 10 px box gives top + 5 and a 40 px box gives top + 8.
            int h = size.outerSize(), cx = x + width / 2, cy = top + Math.min(h, box.height / 2);
            int[] poly = switch (arrow.shape().direction()) {
                case UP -> new int[] {cx, cy - h, cx + h, cy + h, cx - h, cy + h};
                case DOWN -> new int[] {cx - h, cy - h, cx + h, cy - h, cx, cy + h};
                case NORTH_EAST -> new int[] {cx - h, cy - h, cx + h, cy - h, cx + h, cy + h};
            };
            if (arrow.background() != null) {
                gc.setBackground(arrow.background());
                gc.fillPolygon(poly);
            }
            gc.setForeground(arrow.foreground());
            gc.drawPolygon(poly);
            int s = size.innerSize();
            // the inner (apply) area sits at the arrow's centroid
            Rectangle inner = new Rectangle((poly[0] + poly[2] + poly[4] - 3 * s / 2) / 3, (poly[1] + poly[3] + poly[5] - 3 * s / 2) / 3, s, s);
            gc.setBackground(arrow.shape().innerAreaColor());
            gc.fillRectangle(inner);
            gc.setForeground(arrow.borderColor());
            gc.drawRectangle(inner);
            hits.add(new Hit(arrow, new Rectangle(cx - h, cy - h, 2 * h, 2 * h), inner));
        }
    }

    void navigateTo(@NotNull ChangeLocation location) {
        Side other = location.getSide().opposite();
        // The counterpart's first file line, mapped to a pane line through posToCompactIndex
        // before scrolling.
        int fileLine = location.getBlock().getMovedBlock().getSide(other).getFrom();
        ChangesPane pane = other.isLeft() ? view.leftView : view.rightView;
        pane.scrollToLine(view.content.getLineInfo(other).posToCompactIndex[fileLine], null, null, null);
        pane.getTextWidget().setFocus();
    }

    boolean canApply(@NotNull ChangeLocation location) {
        ContentComparison comparison = comparison();
        // A part is applied to the opposite side, so that side's editability decides.
        return location.getSide().isLeft() ? comparison.rightEditable : comparison.leftEditable;
    }

    /** Moves the part back on the other side: the counterpart goes, this part's lines come in at the aligned line. */
    void apply(@NotNull ChangeLocation location) {
        Side side = location.getSide();
        boolean toLeft = side.isRight();
        MovedBlock moved = location.getBlock().getMovedBlock();
        MovedRange from = moved.getSide(side);
        MovedRange to = moved.getSide(side.opposite());
        ContentComparison comparison = comparison();
        LineHashes source = (toLeft ? comparison.getRight() : comparison.getLeft()).getLines();
        LineHashes target = (toLeft ? comparison.getLeft() : comparison.getRight()).getLines();
        List<String> lines = new ArrayList<>();
        // Copies the target file minus the counterpart range, with line breaks removed.
        for (int i = 0; i < target.getCount(); i++) {
            if (i < to.getFrom() || i >= to.getTo()) {
                lines.add(strip(target.getLine(i)));
            }
        }
        int at = view.alignedFileLine(side, location.getBlock().getFrom());
        // A removed counterpart wholly above the insertion line shifts it up by its length:
        // counterpart [2, 5) and at 10 give 7.
        if (to.getTo() <= at) {
            at -= to.getTo() - to.getFrom();
        }
        // keep a final empty line (the trailing line break) last
        at = Math.min(at, lines.size() - (lines.getLast().isEmpty() ? 1 : 0));
        for (int i = from.getTo() - 1; i >= from.getFrom(); i--) {
            lines.add(at, strip(source.getLine(i)));
        }
        ContentFilter filter = toLeft ? comparison.leftFilter : comparison.rightFilter;
        try {
            // Lines joined with \n get every break turned into the side's separator, then are
            // written in the side's charset.
            Files.writeString((toLeft ? comparison.leftSource : comparison.rightSource).getPath(),
                    filter.apply(String.join("\n", lines)), toLeft ? comparison.leftCharset : comparison.rightCharset);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        view.refresh();
    }

    private ContentComparison comparison() {
        // Assumes the content is a TextMergeResult; other contents make the cast throw.
        return ((TextMergeResult) view.content).getComparison();
    }

    private static String strip(String line) {
        // Drops one trailing \r\n, \n or \r, so "ab\r\n" becomes "ab"; lines without a break stay
        // as they are.
        return line.substring(0, line.length() - LineBreaks.getLineBreak(line).length());
    }
}
