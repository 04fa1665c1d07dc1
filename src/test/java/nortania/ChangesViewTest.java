/*
 * Drives ChangesView end to end on real temp files and a live Display. It covers unified and
 * side-by-side layouts with line colouring, refresh, collapsing and expanding unchanged runs, the
 * go-to-line dialog, the edit and copy items, and tab width and offset reaching every pane. It
 * also covers gutter arrows that navigate or apply moved blocks, whitespace-ignoring comparison,
 * and carets that keep their file lines. Each test opens through open(), acts through context-menu
 * items or synthetic mouse events, and calls spin() so background loading and queued UI work
 * finish before it asserts. The stored unified-layout preference is saved per test instance and
 * put back in close.
 */
package nortania;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChangesViewTest {
    // move1-3 moved down on the right, X added
    static final String L = "a\nb\nc\nmove1\nmove2\nmove3\nd\ne\nf\ng\nh\ni\nj\nk\nl\nm\nn\no\np\n";
    static final String R = "a\nb\nc\nd\ne\nf\ng\nX\nh\ni\nj\nk\nl\nm\nmove1\nmove2\nmove3\nn\no\np\n";
    /**
     * JUnit injects a fresh directory per test, so files written by one test never leak into
     * another.
     */
    @TempDir Path dir;
    final Display d = Display.getDefault();
    /**
     * Collects the side passed to the view's edit callback, in call order.
     */
    final List<Side> edits = new ArrayList<>();
    Shell shell;
    ChangesView v;
    Path left, right;

    // the user's stored layout, put back after each test
    static final Preferences PREFS = Preferences.userNodeForPackage(SettingsStore.class);
    /**
     * Read when the test instance is built, before open overwrites the preference, so close can
     * restore the value the user had.
     */
    final String stored = PREFS.get("changesView.unified", null);

    @AfterEach
    void close() {
        // Every test calls open first, so shell is set here.
        shell.dispose();
        if (stored == null) PREFS.remove("changesView.unified");
        else PREFS.put("changesView.unified", stored);
    }

    void open(boolean unified, String l, String r) throws Exception {
        // The preference is written before the ChangesView is constructed below.
        PREFS.putBoolean("changesView.unified", unified);
        // Opening again inside a test disposes the previous shell and replaces v, which
        // showsUnifiedAndSideBySide uses to switch layouts.
        if (shell != null) shell.dispose();
        shell = new Shell(d);
        shell.setLayout(new FillLayout());
        shell.setSize(900, 600);
        v = new ChangesView(shell, edits::add);
        shell.open();
        // A null l leaves the view without a source; r is written only together with l.
        if (l != null) {
            left = Files.writeString(dir.resolve("left.txt"), l);
            right = Files.writeString(dir.resolve("right.txt"), r);
            v.setSource(new FileSource(left, right));
        }
        spin();
    }

    void spin() throws Exception {
        long now = System.currentTimeMillis(), end = now + 5000, quiet = now + 200;
        // The loop always runs at least 200 ms, so work queued after loading still gets
        // dispatched. It keeps going while v.loading is true and stops at 5 seconds regardless.
        while ((v.loading || System.currentTimeMillis() < quiet) && System.currentTimeMillis() < end) {
            if (!d.readAndDispatch()) Thread.sleep(5);
        }
    }

    MenuItem item(ChangesPane pane, String title) {
        Menu menu = pane.getTextWidget().getMenu();
        // Show is sent first so the items refresh their enablement before they are read.
        menu.notifyListeners(SWT.Show, new Event());
        for (MenuItem i : menu.getItems()) {
            if (i.getText().equals(title)) return i;
        }
        // A missing title raises AssertionError, which the edit test relies on to show that the
        // unified pane has no Edit item.
        throw new AssertionError(title);
    }

    void select(ChangesPane pane, String title) {
        item(pane, title).notifyListeners(SWT.Selection, new Event());
    }

    static String text(ChangesPane pane) {
        return pane.getTextWidget().getText();
    }

    @Test
    void showsUnifiedAndSideBySideWithColouredChangesAndHeader() throws Exception {
        open(true, L, R);
        StyledText u = v.compareView.getTextWidget();
        assertTrue(u.isVisible());
        assertSame(v.compareView, v.getLineCursor());
        assertEquals(24, u.getLineCount()); // both copies of the moved lines
        // Row 10 is X because a, b, c, move1-3, d, e, f and g precede it in the unified rows.
        assertEquals("X", u.getLine(10));
        assertNotNull(u.getLineBackground(10));
        assertNotNull(u.getLineBackground(3));
        assertNull(u.getLineBackground(1)); // line 0 holds the focused pane's caret
        Label header = (Label) ((Composite) shell.getChildren()[0]).getChildren()[0];
        // The header names both files and the detected line ending.
        assertEquals("left.txt - right.txt (EOL: LF)", header.getText());
        open(false, L, R);
        assertTrue(v.splitLayout.isVisible());
        assertFalse(v.compareView.getTextWidget().isVisible());
        // In side-by-side layout each pane holds its file's exact text.
        assertEquals(L, text(v.leftView));
        assertEquals(R, text(v.rightView));
        assertNotNull(v.rightView.getTextWidget().getLineBackground(7));
        assertNotNull(v.leftView.getTextWidget().getLineBackground(3));
        assertNull(v.leftView.getTextWidget().getLineBackground(6));
    }

    @Test
    void refreshShowsTheNewDiff() throws Exception {
        open(false, L, R);
        Files.writeString(right, L.replace("e\n", "E\n"));
        select(v.rightView, "Refresh");
        // Refresh sets loading at once, and the new content arrives only after spinning.
        assertTrue(v.loading);
        spin();
        assertFalse(v.loading);
        assertEquals(L.replace("e\n", "E\n"), text(v.rightView));
        assertNotNull(v.rightView.getTextWidget().getLineBackground(7));
        assertNull(v.rightView.getTextWidget().getLineBackground(3));
    }

    @Test
    void collapseUnchangedAndShowAllLines() throws Exception {
        StringBuilder l = new StringBuilder();
        for (int i = 0; i < 60; i++) l.append("line").append(i).append('\n');
        // 60 numbered lines, with only line30 changed on the right.
        open(false, l.toString(), l.toString().replace("line30\n", "changed\n"));
        int all = v.rightView.getLineCount();
        select(v.rightView, "Collapse Unchanged");
        assertTrue(v.rightView.getLineCount() < all);
        assertTrue(text(v.rightView).contains("changed"));
        // Show All Lines chosen in the left pane restores the right pane's full count too.
        select(v.leftView, "Show All Lines");
        assertEquals(all, v.rightView.getLineCount());
    }

    @Test
    void goToLineMovesTheCaretAndRefusesBadInput() throws Exception {
        open(false, null, null);
        assertFalse(item(v.rightView, "Go to Line...").getEnabled()); // no input
        // Two empty files: the source exists but there is nothing to go to.
        v.setSource(new FileSource(Files.writeString(dir.resolve("e1"), ""), Files.writeString(dir.resolve("e2"), "")));
        spin();
        assertFalse(item(v.rightView, "Go to Line...").getEnabled()); // empty content
        v.setSource(new FileSource(Files.writeString(dir.resolve("l"), L), Files.writeString(dir.resolve("r"), R)));
        spin();
        // Refresh leaves loading set, so the item is checked before spinning.
        select(v.rightView, "Refresh");
        assertFalse(item(v.rightView, "Go to Line...").getEnabled()); // loading
        spin();
        // The left pane gets focus, so the dialog opened from the right pane's menu moves the left
        // caret.
        v.leftView.getTextWidget().forceFocus();
        spin();
        select(v.rightView, "Go to Line...");
        Shell dialog = shell.getShells()[0];
        Text line = (Text) dialog.getChildren()[1];
        Button ok = (Button) dialog.getChildren()[2];
        assertEquals("1", line.getText());
        for (String bad : new String[] {"", "0", "21", "x"}) {
            line.setText(bad);
            assertFalse(ok.getEnabled(), bad);
        }
        line.setText("15");
        ok.notifyListeners(SWT.Selection, new Event());
        spin();
        assertTrue(dialog.isDisposed());
        assertEquals(14, v.leftView.getLine());
    }

    @Test
    void sideBySideSwitchesLayoutAndStoresIt() throws Exception {
        open(true, L, R);
        select(v.compareView, "Side by Side");
        assertTrue(v.splitLayout.isVisible());
        // Switching makes the right pane the line cursor and stores false in the preference.
        assertSame(v.rightView, v.getLineCursor());
        assertFalse(PREFS.getBoolean("changesView.unified", true));
    }

    @Test
    void editCallsTheHandlerAndCopyCopiesTheSelection() throws Exception {
        open(false, L, R);
        assertThrows(AssertionError.class, () -> item(v.compareView, "Edit"));
        select(v.leftView, "Edit");
        select(v.rightView, "Edit");
        assertEquals(List.of(Side.LEFT, Side.RIGHT), edits);
        // Offsets 2 to 6 of R cover "b\nc\n".
        v.rightView.getTextWidget().setSelection(2, 6);
        select(v.rightView, "Copy");
        Clipboard clipboard = new Clipboard(d);
        try {
            assertEquals("b\nc\n", clipboard.getContents(TextTransfer.getInstance()));
        } finally {
            clipboard.dispose();
        }
    }

    @Test
    void tabWidthAndOffsetReachEveryPane() throws Exception {
        open(true, null, null);
        ChangesPane[] panes = {v.leftView, v.rightView, v.compareView};
        // Every pane starts with the tab width 4 given by defaults().
        for (ChangesPane p : panes) assertEquals(4, p.getTextWidget().getTabs());
        // The listener pushes tab width and offset changes to all three panes.
        SyncedPositionListener sync = new SyncedPositionListener(v, new MutableTextViewSettings(defaults()));
        sync.setTabWidth(8);
        sync.setOffset(3);
        for (ChangesPane p : panes) {
            assertEquals(8, p.getTextWidget().getTabs());
            assertEquals(3, p.getOffset());
        }
    }

    static TextViewSettings defaults() {
        return new TextViewSettings() {
            public int getTabWidth() {
                return 4;
            }

            public int getOffset() {
                return 0;
            }
        };
    }

    /** The centre x, centre y and half size of the gutter arrow of a moved part, as the gutter paints it. */
    int[] arrow(ChangesPane pane, InnerBlock part) {
        StyledText t = pane.getTextWidget();
        // half is half the gutter width; top is the pixel of the part's first line and height runs
        // to the pixel of its to line.
        int half = v.changeGutter.getClientArea().width / 2, top = t.getLinePixel(part.getFrom()), height = t.getLinePixel(part.getTo()) - top;
        int h = DiffTextView.computeIconSize(new Rectangle(0, top, half, height)).outerSize();
        // x is the centre of the left or right half, y is top plus the smaller of the icon size
        // and half the part height, and the third value is the icon size.
        return new int[] {(pane == v.leftView ? 0 : half) + half / 2, top + Math.min(h, height / 2), h};
    }

    void click(int x, int y) throws Exception {
        click(v.changeGutter, x, y);
    }

    void click(Control target, int x, int y) throws Exception {
        Event e = new Event();
        e.button = 1;
        e.x = x;
        e.y = y;
        target.notifyListeners(SWT.MouseDown, e);
        // spin lets any navigation or file write started by the click complete.
        spin();
    }

    @Test
    void gutterArrowsNavigateAndApplyToTheEditableSide() throws Exception {
        // CRLF files check that applying keeps the files' line endings.
        String crlf = L.replace("\n", "\r\n");
        open(false, crlf, R.replace("\n", "\r\n"));
        v.changeGutter.update();
        int[] a = arrow(v.rightView, v.rightView.movedParts.get(0));
        click(a[0], a[1] + a[2] / 3); // inner area of the right arrow: no apply (left is read-only), navigates
        assertEquals(crlf, Files.readString(left));
        assertEquals(3, v.leftView.getLine());
        a = arrow(v.leftView, v.leftView.movedParts.get(0));
        click(a[0] - a[2] + 1, a[1] + a[2] - 1);
        assertEquals(14, v.rightView.getLine());
        click(a[0], a[1] - a[2] / 3); // inner area: apply
        // After applying, the right file equals the left one with X inserted after g, still in
        // CRLF, and no moved parts remain.
        String moved = crlf.replace("g\r\n", "g\r\nX\r\n");
        assertEquals(moved, Files.readString(right));
        assertEquals(moved, text(v.rightView));
        assertTrue(v.leftView.movedParts.isEmpty());
    }

    @Test
    void ignoringAllWhitespaceShowsAndWritesTheFilesOwnText() throws Exception {
        String l = L.replace("a\n", "  a\n"), r = R.replace("d\n", "  d  \n").replace("move2\n", "move2 \n");
        // The property is set before open and cleared in finally so other tests compare exactly.
        System.setProperty("changes.ignoreWhitespace", "2");
        try {
            open(false, l, r);
            assertEquals(l, text(v.leftView));
            assertEquals(r, text(v.rightView));
            assertNull(v.leftView.lineBackground(0)); // "  a" equals "a"
            v.changeGutter.update();
            int[] a = arrow(v.leftView, v.leftView.movedParts.get(0));
            click(a[0], a[1] - a[2] / 3); // apply to the right file: only the moved lines change
            // The moved lines arrive as the left file's plain text after c, replacing the right's
            // "move2 " variant. The other whitespace-only differences, such as "  d  ", stay in
            // the right file.
            assertEquals(r.replace("move1\nmove2 \nmove3\n", "").replace("c\n", "c\nmove1\nmove2\nmove3\n"), Files.readString(right));
        } finally {
            System.clearProperty("changes.ignoreWhitespace");
        }
    }

    static List<Integer> placeholders(ChangesPane pane) {
        List<Integer> lines = new ArrayList<>();
        for (int i = 0; i < pane.table.getLineCount(); i++) {
            // Rows whose extra entry is a CollapsedBlock are the placeholders of collapsed runs.
            if (pane.table.extraLines[i] instanceof CollapsedBlock) lines.add(i);
        }
        return lines;
    }

    void clickLine(ChangesPane pane, int line) throws Exception {
        // Clicks at x 0, one pixel below the top of the line.
        click(pane.getTextWidget(), 0, pane.getTextWidget().getLinePixel(line) + 1);
    }

    @Test
    void clickOnAPlaceholderExpandsOnlyThatRun() throws Exception {
        open(true, ContentsModelTest.rows(60, -1), ContentsModelTest.rows(60, 20).replace("l45\n", "Y\n"));
        select(v.compareView, "Collapse Unchanged");
        // The three placeholders cover the run before the first change, the run between the
        // changes and the run after the last one.
        assertEquals(3, placeholders(v.compareView).size());
        clickLine(v.compareView, placeholders(v.compareView).get(1)); // the run between the changes
        assertTrue(text(v.compareView).contains("l33\n"));
        assertEquals(2, placeholders(v.compareView).size());
        // Expanding in the unified pane also leaves the right pane with two placeholders.
        assertEquals(2, placeholders(v.rightView).size());
        clickLine(v.rightView, placeholders(v.rightView).get(0));
        assertTrue(text(v.rightView).startsWith("l0\n"));
        // After expanding the right pane's first run, only the trailing placeholder remains, on
        // the last row.
        assertEquals(List.of(v.rightView.getLineCount() - 1), placeholders(v.rightView));
    }

    void caretTo(int rightLine) {
        for (int i = 0; i < v.rightView.getLineCount(); i++) {
            // The caret is set on each row that maps to the right line, so the last such row wins.
            if (v.rightView.table.toRightLine(i) == rightLine) v.rightView.setCaretLine(i);
        }
    }

    @Test
    void caretsStayOnTheirFileLinesAcrossRebuilds() throws Exception {
        open(false, ContentsModelTest.rows(60, -1), ContentsModelTest.rows(60, 20));
        v.rightView.getTextWidget().forceFocus();
        spin();
        v.compareView.setCaretLine(23); // model row 23: right line 22
        String[] steps = {"Refresh", "Collapse Unchanged", "expand", "Show All Lines", "Refresh"};
        int[] lines = {22, 21, 23, 19, 0};
        for (int i = 0; i < steps.length; i++) {
            caretTo(lines[i]); // the left caret follows the focused right one
            if (i == 2) {
                clickLine(v.compareView, placeholders(v.compareView).getLast()); // moves only the unified caret
            } else {
                select(v.rightView, steps[i]);
                spin();
            }
            assertEquals(lines[i], v.rightView.table.toRightLine(v.rightView.getLine()), steps[i]);
            assertEquals(lines[i], v.leftView.table.toLeftLine(v.leftView.getLine()), steps[i]);
            // The current-line background follows each pane's caret after the step.
            assertEquals(v.rightView.colorScheme.getCurrentLineColor(), v.rightView.getTextWidget().getLineBackground(v.rightView.getLine()), steps[i]);
            // Checked only for the first two steps, before the expand click moves the unified
            // caret.
            if (i < 2) assertEquals(22, v.compareView.table.toRightLine(v.compareView.getLine()), steps[i]);
        }
    }

    @Test
    void noSourceClearsTheView() throws Exception {
        open(false, L, R);
        // A null source empties all three panes and the header, and disables Go to Line.
        v.setSource(null);
        spin();
        for (ChangesPane p : new ChangesPane[] {v.leftView, v.rightView, v.compareView}) assertEquals("", text(p));
        assertEquals("", ((Label) ((Composite) shell.getChildren()[0]).getChildren()[0]).getText());
        assertFalse(item(v.rightView, "Go to Line...").getEnabled());
    }
}
