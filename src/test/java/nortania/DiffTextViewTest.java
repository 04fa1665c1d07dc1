/*
 * Drives the diff UI on the real SWT display: each test builds a ChangesView in a fresh 500x300
 * shell, loads two temp files and pumps the event loop until loading finishes, then inspects the
 * compare pane's StyledText. Covered are the focus-dependent caret-line highlight, copying,
 * scrolling with the scrollHorizontally property, gutter arrows for moved parts, DiffStyledText
 * spacing, key bindings and delimiters, and LinkHandler clicks, tooltips and menus. Anything that
 * completes asynchronously is awaited through spin, and the shell is disposed after each test.
 */
package nortania;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.*;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.*;
import org.eclipse.swt.dnd.*;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class DiffTextViewTest {
    @TempDir Path dir;
    final Display d = Display.getDefault();
    final Shell sh = new Shell(d);
    { sh.setLayout(new FillLayout()); sh.setSize(500, 300); }

    @AfterEach void close() { sh.dispose(); }

    /**
     * Dispatches pending events until the condition holds or the deadline passes, sleeping 5 ms
     * whenever the queue is empty; on timeout it simply returns and leaves the following
     * assertions to fail. With a condition that is always false it is a plain timed wait that lets
     * painting and menus happen.
     */
    void spin(BooleanSupplier done, long ms) throws Exception {
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; )
            if (!d.readAndDispatch()) Thread.sleep(5);
    }

    ChangesView view(String left, String right) throws Exception {
        ChangesView v = new ChangesView(sh, s -> {});
        v.setLayout(v.compareView.getTextWidget());
        // The shell is opened before the source is set, and the wait checks both conditions
        // because content can be present while loading is still true.
        sh.open();
        v.setSource(new FileSource(Files.writeString(dir.resolve("l"), left), Files.writeString(dir.resolve("r"), right)));
        spin(() -> v.hasContent() && !v.loading, 5000);
        return v;
    }

    @Test void showsContentAndHighlightsCaretLineWhileFocused() throws Exception {
        ChangesPane p = view("a\nb\nc\n", "a\nB\nc\n").compareView;
        StyledText t = p.getTextWidget();
        // The combined text shows the removed b above the added B.
        assertEquals("a\nb\nB\nc\n", t.getText());
        Text other = new Text(sh, SWT.NONE);
        List<Integer> lines = new ArrayList<>();
        p.setLineChangeListener(lines::add);
        // The change colours are read before the pane has focus, while no current-line colour is
        // drawn.
        Color removed = t.getLineBackground(1), added = t.getLineBackground(2), current = new DiffColors().getCurrentLineColor();
        t.forceFocus();
        spin(p::isFocused, 1000);
        // While focused, each caret move notifies the listener with the new line, paints that line
        // in the current-line colour and restores the change colour of the line it left.
        p.setCaretLine(1);
        assertEquals(List.of(1), lines);
        assertEquals(current, t.getLineBackground(1));
        p.setCaretLine(2);
        assertEquals(List.of(1, 2), lines);
        assertEquals(removed, t.getLineBackground(1));
        assertEquals(current, t.getLineBackground(2));
        other.forceFocus();
        spin(() -> !p.isFocused(), 1000);
        // The two change colours must differ for the next check to show that losing focus dropped
        // the highlight.
        assertNotEquals(removed, added);
        assertEquals(added, t.getLineBackground(2));
    }

    @Test void copiesSelectionOrCaretLine() throws Exception {
        ChangesPane p = view("one\ntwo\n", "one\ntwo\n").compareView;
        StyledText t = p.getTextWidget();
        Clipboard cb = new Clipboard(d);
        // A selection copies exactly its text: offsets 1 to 5 of "one\ntwo\n" are "ne\nt".
        t.setSelection(1, 5);
        p.createCopyAction().run();
        assertEquals("ne\nt", cb.getContents(TextTransfer.getInstance()));
        // With no selection, the whole caret line is copied, terminator included.
        t.setSelection(5);
        p.createCopyAction().run();
        assertEquals("two\n", cb.getContents(TextTransfer.getInstance()));
        t.setSelection(t.getCharCount()); // empty last line
        p.createCopyAction().run();
        assertEquals("two\n", cb.getContents(TextTransfer.getInstance()));
        cb.dispose();
    }

    @Test void emptyComparisonShowsEmptyPaneAndCopiesNothing() throws Exception {
        ChangesPane p = view("", "").compareView;
        assertEquals("", p.getTextWidget().getText());
        p.createCopyAction().run();
        // With no text at all, the clamped line is 0.
        assertEquals(0, p.getClampedLine());
    }

    String longText() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 300; i++) s.append("line ").append(i).append(i == 5 ? " ".repeat(300) + "X" : "").append('\n');
        return s.toString();
    }

    @Test void scrollsToLineCentredAndHorizontallyByOption() throws Exception {
        ChangesPane p = view(longText(), longText()).compareView;
        StyledText t = p.getTextWidget();
        assertTrue(p.scrollToLine(150, null, null, null));
        assertEquals(150, t.getLineAtOffset(t.getCaretOffset()));
        assertTrue(Math.abs(t.getLinePixel(150) - t.getClientArea().height / 2) <= t.getLineHeight());
        assertFalse(p.scrollToLine(151, null, null, null));
        // Passing 0 as the third argument puts the line at the top instead of the centre.
        p.scrollToLine(10, null, 0, null);
        assertEquals(10, t.getTopIndex());
        List<ChangeRange> change = List.of(new ChangeRange(305, 306));
        // A change range on the long line scrolls right and puts the caret at the range start, the
        // line offset plus 305.
        p.scrollToLine(5, null, null, change);
        assertTrue(t.getHorizontalPixel() > 0);
        assertEquals(t.getOffsetAtLine(5) + 305, t.getCaretOffset());
        try {
            // Value 1 goes back to the left edge and 0 leaves the horizontal position untouched;
            // the default scrolls to the range, as above.
            System.setProperty("changes.scrollHorizontally", "1");
            p.scrollToLine(5, null, null, change);
            assertEquals(0, t.getHorizontalPixel());
            System.setProperty("changes.scrollHorizontally", "0");
            t.setHorizontalPixel(50);
            p.scrollToLine(5, null, null, change);
            assertEquals(50, t.getHorizontalPixel());
        } finally {
            System.clearProperty("changes.scrollHorizontally");
        }
    }

    @Test void scrollBoundsAndClampedLine() throws Exception {
        ChangesPane p = view(longText(), longText()).compareView;
        StyledText t = p.getTextWidget();
        // Lines run from 0 to 300, so -1 and 301 are refused.
        assertFalse(p.scrollToLine(-1, null, null, null));
        assertFalse(p.scrollToLine(301, null, null, null));
        assertTrue(p.scrollToLine(300, null, null, null)); // the empty last line
        assertEquals(t.getCharCount(), t.getCaretOffset());
        t.setTopIndex(100);
        assertEquals(t.getLineIndex(t.getClientArea().height - 1), p.getClampedLine());
        p.setCaretLine(5);
        t.setTopIndex(100);
        assertEquals(100, p.getClampedLine());
    }

    @Test void gutterArrowsForMovedParts() throws Exception {
        // The left moves m1 to m3 below x1 to x3, and "gone" is removed.
        ChangesView v = view("m1\nm2\nm3\nx1\nx2\nx3\ny\ngone\nz\n", "x1\nx2\nx3\nm1\nm2\nm3\ny\nz\n");
        List<String> calls = new ArrayList<>();
        ChangeHandler h = new ChangeHandler() {
            public void navigate(ChangeLocation l) { calls.add("nav " + l.getSide()); }
            public void apply(ChangeLocation l) { calls.add("apply " + l.getSide()); }
            public boolean canApply(ChangeLocation l) { return true; }
        };
        DiffColors c = new DiffColors();
        InnerBlock left = v.leftView.movedParts.get(0), right = v.rightView.movedParts.get(0);
        ChangeArrow down = DiffTextView.createGotoAction(c, h, Side.LEFT, left);
        assertEquals(ArrowDirection.DOWN, down.shape().direction());
        assertEquals(List.of(0, 2), List.of(down.startLine(), down.endLine()));
        assertEquals(ArrowDirection.UP, DiffTextView.createGotoAction(c, h, Side.RIGHT, right).shape().direction());
        down.navigation().run();
        down.apply().run();
        assertEquals(List.of("nav LEFT", "apply LEFT"), calls);
        // A plain inner block gets no arrow, and neither does an unchanged moved part without a
        // handler.
        assertNull(DiffTextView.createGotoAction(c, h, Side.LEFT, new InnerBlock(InnerBlockType.DEFAULT, 0, 3, null, null)));
        assertNull(DiffTextView.createGotoAction(c, null, Side.LEFT, left));
        List[] diff = {List.of(new ChangeRange(0, 1))};
        // This moved block carries a changed range, so it gets a north-east arrow with or without
        // a handler.
        InnerBlock changed = new InnerBlock(InnerBlockType.MOVED, 0, 1, new MovedBlock(new MovedRange(0, 1), new MovedRange(5, 6), new LineLinks(diff, new List[1])), diff);
        assertEquals(ArrowDirection.NORTH_EAST, DiffTextView.createGotoAction(c, h, Side.LEFT, changed).shape().direction());
        assertEquals(ArrowDirection.NORTH_EAST, DiffTextView.createGotoAction(c, null, Side.LEFT, changed).shape().direction());
        List<ChangeType> types = new ArrayList<>();
        for (SideChangeBlock b : (List<SideChangeBlock>) v.content.getChanges(true)) types.add(DiffTextView.resolveStatus(b));
        assertEquals(List.of(ChangeType.modified, ChangeType.modified, ChangeType.removed), types);
    }

    @Test void lineSpacingGlobalPerLineAndKeys() throws Exception {
        // The spacing property is read in the constructor, so clearing it right afterwards still
        // leaves 3.
        System.setProperty("styledText.lineSpacing", "3");
        DiffStyledText t;
        try {
            t = new DiffStyledText(sh, 0);
        } finally {
            System.clearProperty("styledText.lineSpacing");
        }
        assertEquals(3, t.getLineSpacing());
        t.setText("a\nb\nc");
        int h = t.getLineHeight();
        t.setLineSpacingAt(1, 10);
        assertEquals(3 * h + 3 + 10 + 3, t.getTotalHeight()); // lines never set keep the global spacing
        t.setLineSpacingAt(1, 20);
        assertEquals(3 * h + 26, t.getTotalHeight());
        assertEquals(List.of(h + 20, h), List.of(t.getLineHeightAt(1, true), t.getLineHeightAt(1, false)));
        t.setText("a\nb\nc\nd\ne");
        sh.open();
        spin(() -> false, 200); // paints lines past the spacing array
        assertEquals(5 * h + 32, t.getTotalHeight());
        t.setLineSpacingAt(0, 3); // grows the array: the added lines keep the global spacing too
        assertEquals(5 * h + 32, t.getTotalHeight());
        // The binding consumes the key in either case, so doit is false for k and K and true for
        // the unbound j.
        t.bindKey(SWT.MOD1 | 'k', (x, e) -> true);
        for (int k : new int[] {'k', 'K', 'j'}) {
            Event e = new Event();
            e.keyCode = k;
            e.stateMask = SWT.MOD1;
            t.notifyListeners(ST.VerifyKey, e);
            assertEquals(k == 'j', e.doit);
        }
        t.setText("a\r\nb\nc");
        // Each line reports its own terminator, the last line none, and index -1 an empty string.
        assertEquals(List.of("\r\n", "\n", "", ""), List.of(t.getLineDelimiter(0), t.getLineDelimiter(1), t.getLineDelimiter(2), t.getLineDelimiter(-1)));
    }

    /**
     * Shifts the point 2 pixels into the character so the hit test lands on it rather than on its
     * edge.
     */
    Event at(StyledText t, int offset) {
        Point p = t.getLocationAtOffset(offset);
        Event e = new Event();
        e.x = p.x + 2;
        e.y = p.y + 2;
        e.button = 1;
        return e;
    }

    /**
     * A display filter records every menu that is shown; MenuDetect takes display coordinates,
     * hence the conversion. Item texts are collected as "text," and each menu is hidden again.
     */
    String menu(StyledText t, int offset) throws Exception {
        List<Menu> shown = new ArrayList<>();
        Listener f = e -> { if (e.widget instanceof Menu m) shown.add(m); };
        d.addFilter(SWT.Show, f);
        Event e = at(t, offset);
        Point p = t.toDisplay(e.x, e.y);
        e.x = p.x;
        e.y = p.y;
        t.notifyListeners(SWT.MenuDetect, e);
        spin(() -> false, 300);
        d.removeFilter(SWT.Show, f);
        String s = "";
        for (Menu m : shown) {
            for (MenuItem i : m.getItems()) s += i.getText() + ",";
            m.setVisible(false);
        }
        return s;
    }

    @Test void linksOpenShowTooltipAndMenu() throws Exception {
        StyledText t = new StyledText(sh, 0);
        RichTextBuilder b = new RichTextBuilder();
        b.append("see ");
        b.appendTagged("AAAAA", "urlA");
        b.appendTagged("BBBBB", "urlB");
        b.append(" end");
        b.applyTo(t);
        List<String> got = new ArrayList<>();
        LinkHandler.install(t, new LinkResolver() {
            public void open(String url, Object text) { got.add(url + " " + text); }
            public void fillMenu(String url, Object text, MenuBuilder m, StyledText s) { m.item(url, true, () -> {}); }
            public String getToolTip(String url) { return "tip " + url; }
        });
        sh.open();
        // "see " puts AAAAA at 4-8 and BBBBB at 9-13, so offset 6 opens urlA, 9 opens urlB and 1
        // opens nothing.
        for (int i : new int[] {6, 9, 1}) t.notifyListeners(SWT.MouseUp, at(t, i));
        t.setSelection(0, 3); // no link opens with a selection
        t.notifyListeners(SWT.MouseUp, at(t, 6));
        assertEquals(List.of("urlA AAAAA", "urlB BBBBB"), got);
        // The tooltip follows the link under the pointer and is cleared off a link; the link menu
        // comes from the resolver, while elsewhere the default Copy and Select All appear.
        t.notifyListeners(SWT.MouseMove, at(t, 10));
        assertEquals("tip urlB", t.getToolTipText());
        t.notifyListeners(SWT.MouseMove, at(t, 1));
        assertNull(t.getToolTipText());
        assertEquals("urlA,", menu(t, 6));
        assertEquals("Copy,Select All,", menu(t, 1));
    }
}
