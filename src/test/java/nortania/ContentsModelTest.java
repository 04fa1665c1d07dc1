/*
 * Exercises ContentsModel end to end: two texts are written to temp files, wrapped in a FileSource
 * and diffed by updateFromSource on a virtual thread, then the resulting TextMergeResult is read
 * back on the test thread, which the shared ChangesModel treats as its UI thread. Helpers turn
 * blocks, moved parts and line tables into compact strings, so each test can compare a whole
 * layout in one assertion. Each load on the same model replaces its contents, and collapsing, text
 * mode and system properties act on whatever was loaded last. Tests that set a property clear it
 * in a finally block so later tests see the defaults.
 */
package nortania;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ContentsModelTest {
    /**
     * Left a b c d e against right a B c e f: b/B is a modification, d is removed and f is added,
     * which the tests expect as "modified 1-2/1-2, removed 3-4/3-3, added 5-5/4-5".
     */
    static final String L = "a\nb\nc\nd\ne\n", R = "a\nB\nc\ne\nf\n";
    @TempDir Path dir;
    // the UI thread as ChangesView builds its model: the display's thread (this test thread)
    final ChangesModel m = new ChangesModel(Display.getDefault().getThread(), List.of());

    /**
     * Runs the callable on a new virtual thread, so the work happens off the UI thread, and blocks
     * until it finishes; the cause of an ExecutionException is rethrown so assertThrows sees the
     * original type, such as CancelledException.
     */
    static <T> T bg(Callable<T> c) throws Exception {
        FutureTask<T> f = new FutureTask<>(c);
        Thread.ofVirtual().start(f);
        try {
            return f.get();
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    /**
     * Reusing a name overwrites the earlier file, so each update reads only the texts passed to
     * it.
     */
    Path file(String name, String text) throws Exception {
        return Files.writeString(dir.resolve(name), text);
    }

    /**
     * updateFromSource has to run off the UI thread; clearsAndChecksThreads shows that calling it
     * on the test thread throws UnexpectedStateException.
     */
    boolean update(ContentsModel cm, String l, String r, AbortSignal s) throws Exception {
        FileSource src = new FileSource(file("l", l), file("r", r));
        return bg(() -> cm.updateFromSource(src, ChangeSet.EMPTY, null, true, true, s));
    }

    TextMergeResult load(ContentsModel cm, String l, String r) throws Exception {
        // Contents are read back on the test thread, because getContents from a background thread
        // throws.
        assertTrue(update(cm, l, r, AbortSignal.NONE));
        return (TextMergeResult) cm.getContents();
    }

    static String desc(List blocks) {
        return ((List<SideChangeBlock>) blocks).stream().map(b -> b.getType() + " " + b.getLeftFrom() + "-" + b.getLeftTo()
                + "/" + b.getRightFrom() + "-" + b.getRightTo()).collect(Collectors.joining(", "));
    }

    static String moved(List blocks) {
        StringBuilder sb = new StringBuilder();
        for (SideChangeBlock b : (List<SideChangeBlock>) blocks) {
            for (Side s : Side.values()) {
                for (InnerBlock i : (List<InnerBlock>) b.getBlocks(s)) {
                    if (i.isModified()) sb.append(s).append(i.getFrom()).append('-').append(i.getTo()).append(' ');
                }
            }
        }
        return sb.toString().trim();
    }

    /**
     * Lines keep their terminators, so the joined form reads "a\n|b\n|" and a trailing empty line
     * shows as a final "|".
     */
    static String lines(LineTable t) {
        return String.join("|", t.lines);
    }

    static String rows(int n, int changed) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(i == changed ? "X" : "l" + i).append('\n');
        return sb.toString();
    }

    @Test
    void comparesTwoFiles() throws Exception {
        TextMergeResult c = load(m, L, R);
        assertEquals("modified 1-2/1-2, removed 3-4/3-3, added 5-5/4-5", desc(c.getChanges(true)));
        assertEquals("a\n|b\n|c\n|d\n|e\n|", lines(c.getLineInfo(Side.LEFT)));
        assertEquals("a\n|B\n|c\n|e\n|f\n|", lines(c.getLineInfo(Side.RIGHT)));
        // The combined view puts the removed line before its replacement, so b precedes B, and
        // unchanged lines appear once.
        assertEquals("a\n|b\n|B\n|c\n|d\n|e\n|f\n|", lines(c.getLineChanges()));
    }

    @Test
    void readsLineEndingsConflictsAndErrors() throws Exception {
        // "a\r\nb" has no final terminator and yields two lines, while "a\rb\r" ends with a
        // separator and so gets a third, empty line; the EOL name reports the left side, then the
        // right.
        ContentComparison crlf = new FileSource(file("a", "a\r\nb"), file("b", "a\rb\r")).read(true);
        assertEquals(LineHashes.of(List.of("a\r\n", "b")), crlf.getLeft().getLines());
        assertEquals(LineHashes.of(List.of("a\r", "b\r", "")), crlf.getRight().getLines());
        assertEquals("CRLF/CR", crlf.getEolName());
        assertTrue(crlf.rightEditable);
        // The left file mixes LF and CRLF and starts with a conflict marker, so it is flagged
        // MIXED and initially unmerged, and the comparison carries the note shown.
        ContentComparison mixed = new FileSource(file("a", "<<<<<<< x\ny\r\n"), file("b", "a\n")).read(true);
        assertEquals(LineEnding.MIXED, mixed.leftSeparator);
        assertFalse(mixed.rightEditable);
        assertEquals("Not editable because of mixed line-endings.", mixed.getNote());
        assertTrue(mixed.getLeft().isInitiallyUnmerged());
        assertFalse(mixed.getRight().isInitiallyUnmerged());
        ContentComparison err = new FileSource(dir.resolve("missing"), file("b", "a\n")).read(true);
        assertEquals("Error reading file\n", err.getLeft().getLines().getLine(0));
        assertTrue(err.getLeft().getLines().getLine(2).startsWith("Details: "));
    }

    @Test
    void ignoresWhitespace() throws Exception {
        // The three pairs differ only in whitespace: a trailing space, leading spaces, and a space
        // after a comma.
        String l = "a \n  b\nf(a,b)\n", r = "a\nb\nf(a, b)\n";
        assertNull(ContentsModel.adjustFilter(null));
        assertEquals("modified 0-3/0-3", desc(load(m, l, r).getChanges(true)));
        try {
            // In mode 1 "a " equals "a", but "  b" against "b" and the comma line still differ, so
            // only 1-3 stays modified; mode 2 makes all three equal. The property is read on every
            // load, so switching it between loads takes effect.
            System.setProperty("changes.ignoreWhitespace", "1");
            assertEquals("modified 1-3/1-3", desc(load(m, l, r).getChanges(true)));
            System.setProperty("changes.ignoreWhitespace", "2");
            assertNotNull(ContentsModel.adjustFilter(null));
            TextMergeResult c = load(m, l, r);
            assertEquals("", desc(c.getChanges(true)));
            StringBuilder sb = new StringBuilder();
            c.appendDescription(sb);
            assertEquals(" (EOL: LF, Mode: Ignore whitespace 2)", sb.toString());
        } finally {
            System.clearProperty("changes.ignoreWhitespace");
        }
    }

    @Test
    void collapsesAndShowsAll() throws Exception {
        TextMergeResult c = load(m, rows(20, -1), rows(20, 10));
        m.setEnabled(true);
        TextMergeResult col = (TextMergeResult) m.getContents();
        assertTrue(m.isEnabled());
        // Collapsing reuses the same diff, so identity is unchanged, and switching back restores
        // the full table without a new diff.
        assertSame(c.identity, col.identity);
        SideLineInfo left = col.getLineInfo(Side.LEFT);
        assertEquals("\n|l7\n|l8\n|l9\n|l10\n|l11\n|l12\n|l13\n|", lines(left));
        assertEquals(7, ((CollapsedBlock) left.extraLines[0]).count);
        assertInstanceOf(CollapsedBlock.class, left.extraLines[8]);
        assertEquals("modified 4-5/4-5", desc(col.getChanges(true)));
        assertEquals(10, col.getLineChanges().getLineCount());
        m.setEnabled(false);
        TextMergeResult all = (TextMergeResult) m.getContents();
        assertSame(c.identity, all.identity);
        assertEquals(lines(c.getLineInfo(Side.LEFT)), lines(all.getLineInfo(Side.LEFT)));
        assertEquals(22, all.getLineChanges().getLineCount());
    }

    @Test
    void expandsOneRegion() throws Exception {
        load(m, rows(20, -1), rows(20, 10));
        m.setEnabled(true);
        Contents col = m.getContents();
        // Expanding replaces the top placeholder with the seven hidden lines, so the left side
        // grows from 9 entries to 15 and starts with l0.
        assertTrue(m.applyChange(col, VisibilityChange.EXPAND, 2, -1));
        assertEquals(15, m.getContents().getLineInfo(Side.LEFT).getLineCount());
        assertEquals("l0\n", m.getContents().getLineInfo(Side.LEFT).lines[0]);
        // After the expansion the first contents object is stale, so a change applied to it is
        // refused; only the current contents accept it.
        assertFalse(m.applyChange(col, VisibilityChange.EXPAND, -1, 18));
        assertTrue(m.applyChange(m.getContents(), VisibilityChange.EXPAND, -1, 18));
        assertEquals(21, m.getContents().getLineInfo(Side.RIGHT).getLineCount());
    }

    @Test
    void rediffsOnSettingsChange() throws Exception {
        TextMergeResult c = load(m, "m1\nm2\na\nb\nz", "a\nb\nm1\nm2\nz");
        // Moving m1 m2 below a b yields one moved part on each side.
        assertEquals(2, moved(c.getChanges(true)).split(" ").length);
        // setTextMode runs in the background; it returns false when nothing differs from what was
        // diffed, and true when a property change forces a new diff, which gets a new identity.
        assertFalse(bg(() -> m.setTextMode(TextMode.None)));
        try {
            System.setProperty("changes.moveDetection", "false");
            assertTrue(bg(() -> m.setTextMode(TextMode.None)));
            TextMergeResult n = (TextMergeResult) m.getContents();
            assertNotSame(c.identity, n.identity);
            assertEquals("", moved(n.getChanges(true)));
            // Without move detection the same blocks come out, but no inner block is flagged.
            assertEquals(desc(c.getChanges(true)), desc(n.getChanges(true)));
            assertEquals("modified 1-2/1-2, removed 3-4/3-3, added 5-5/4-5", desc(load(m, L, R).getChanges(true)));
        } finally {
            System.clearProperty("changes.moveDetection");
        }
    }

    @Test
    void detectsMovedBlocks() throws Exception {
        TextMergeResult c = load(m, "m1\nm2\na\nb\nc\n", "a\nb\nc\nm1\nm2\n");
        // The moved lines show as a removal at left 0-2 and an addition at right 3-5, linked as
        // one moved block from left 0 to right 3; the inner block carries the ChangeSet given to
        // updateFromSource.
        assertEquals("removed 0-2/0-0, added 5-5/3-5", desc(c.getChanges(true)));
        assertEquals("LEFT0-2 RIGHT3-5", moved(c.getChanges(true)));
        InnerBlock part = (InnerBlock) ((SideChangeBlock) c.getChanges(true).get(1)).getBlocks(Side.RIGHT).get(0);
        assertSame(ChangeSet.EMPTY, part.getStatus());
        assertEquals(0, part.getMovedBlock().getLeft().getFrom());
        assertEquals(3, part.getMovedBlock().getRight().getFrom());
        // In the combined view the first two fragments, the removed and the added copy, are
        // flagged as well.
        List<CombinedChangeBlock> frags = c.getLineChanges().getFragments();
        assertTrue(((InnerBlock) frags.get(0).blocks.get(0)).isModified());
        assertTrue(((InnerBlock) frags.get(1).blocks.get(0)).isModified());
    }

    /**
     * One object acts as both settings provider and thread checker: checkAccess asserts the caller
     * is the given UI thread, checkBackgroundAccess that it is not.
     */
    record Env(Thread ui) implements SettingsProvider, ThreadChecker {
        public DiffStrength getDiffStrength() { return DiffStrength.DEFAULT; }
        public ResolveSettings getResolveSettings() { return () -> true; }
        public void checkAccess() { Assert.check(Thread.currentThread() == ui); }
        public void checkBackgroundAccess() { Assert.check(Thread.currentThread() != ui); }
    }

    @Test
    void tracksPositionsAcrossRebuilds() throws Exception {
        // The locations are registered when the model is built and are remapped whenever the
        // contents are rebuilt.
        InnerLocation k1 = new InnerLocation(), k2 = new InnerLocation();
        Env env = new Env(Thread.currentThread());
        ContentsModel km = new ContentsModel(List.of(k1, k2), new MoveResolver(), env, env) {};
        TextMergeResult c = load(km, rows(20, -1), rows(20, 10));
        c.applyLineChange(k1, 12, false);
        c.applyInnerChange(Side.RIGHT, k2, 13, false);
        assertEquals(12, c.getLineChanges().getLineNumber(k1));
        assertEquals("l13\n", c.getLineChanges().lines[c.getLineChanges().getLineNumber(k2)]);
        km.setEnabled(true);
        ChangeMap map = km.getContents().getLineChanges();
        assertEquals(6, map.getLineNumber(k1));
        assertEquals("l11\n", map.lines[6]);
        assertEquals("l13\n", map.lines[map.getLineNumber(k2)]);
        assertEquals(-1, map.getLineNumber(new InnerLocation()));
        // The full combined view has 22 lines, so 22 is out of range; a negative inner line fails
        // a different check.
        assertThrows(UnexpectedStateException.class, () -> c.applyLineChange(k1, 22, false));
        assertThrows(ConsistencyException.class, () -> c.applyInnerChange(Side.LEFT, k1, -1, false));
    }

    @Test
    void answersCombinedViewQueries() throws Exception {
        TextMergeResult c = load(m, L, R);
        ChangeMap map = c.getLineChanges();
        assertEquals(ChangeSide.both, map.getChangeType(0));
        assertEquals(ChangeSide.left, map.getChangeType(1));
        assertEquals(ChangeSide.right, map.getChangeType(2));
        assertEquals(3, map.getLeftLineNumber(4));
        assertEquals(-1, map.getRightLineNumber(4));
        assertEquals(4, map.getRightLineNumber(6));
        List<CombinedChangeBlock> f = map.getFragments();
        assertEquals(3, f.size());
        // Each fragment gives from, middle, to, where the middle splits left-only lines from
        // right-only ones: the modification is 1-2-3, the removal 4-5-5 with nothing on the right,
        // the addition 6-6-7 with nothing on the left.
        assertEquals(List.of(1, 2, 3, 4, 5, 5, 6, 6, 7), f.stream().flatMap(b -> java.util.stream.Stream.of(b.getFrom(),
                b.getMiddle(), b.getTo())).toList());
        assertSame(f.get(1), map.findFragmentAt(4));
        assertNull(map.findFragmentAt(0));
        // Passing false gives 7 blocks against 3 for true; the left positions count 6, five lines
        // plus the final empty one.
        assertEquals(7, c.getChanges(false).size());
        assertEquals(6, c.getPositions(Side.LEFT).view.getCount());
        StringBuilder sb = new StringBuilder("x");
        c.appendDescription(sb);
        assertEquals("x (EOL: LF)", sb.toString());
    }

    @Test
    void reportsBrokenContinuity() throws Exception {
        // Blocks from a real diff are continuous, so this returns without throwing even with null
        // providers.
        ContentsModel.throwBlockMismatch(load(m, L, R).getChanges(false), null, null, null);
        List<SideChangeBlock> broken = List.of(new SideChangeBlock(0, 0, 2, 0, 2, ChangeType.unchanged, null),
                new SideChangeBlock(1, 3, 4, 2, 2, ChangeType.removed, null));
        ContinuityAssertionException e = assertThrows(ContinuityAssertionException.class,
                () -> ContentsModel.throwBlockMismatch(broken, i -> "L", i -> "R", () -> "cfg"));
        // The message marks the offending block with "!", lists lines from the providers under
        // LINES and ends with the configuration text; with null providers the LINES section is
        // left out.
        assertTrue(e.getMessage().startsWith("assertContinuous.2: \nBLOCKS"), e.getMessage());
        assertTrue(e.getMessage().contains("\n !leftFrom=3;leftTo=4;rightFrom=2;rightTo=2;type=removed\nLINES\n  left 2L"));
        assertTrue(e.getMessage().endsWith("\nCONFIGURATION\ncfg"));
        e = assertThrows(ContinuityAssertionException.class, () -> ContentsModel.throwBlockMismatch(broken, null, null, null));
        assertFalse(e.getMessage().contains("LINES"));
    }

    @Test
    void clearsAndChecksThreads() throws Exception {
        // A fresh model has no contents, and setTextMode with nothing loaded returns false.
        assertEquals(TextMode.None, m.getTextMode());
        assertNull(m.getContents());
        assertFalse(bg(() -> m.setTextMode(TextMode.None)));
        load(m, L, R);
        // Reading contents and toggling collapse must happen on the UI thread, while setTextMode
        // and updateFromSource must run off it; the thread check fires before the null source is
        // touched.
        assertThrows(UnexpectedStateException.class, () -> bg(m::getContents));
        assertThrows(UnexpectedStateException.class, () -> bg(() -> { m.setEnabled(true); return null; }));
        assertThrows(UnexpectedStateException.class, () -> m.setTextMode(TextMode.None));
        assertThrows(UnexpectedStateException.class, () -> m.updateFromSource(null, ChangeSet.EMPTY, null, true, true, AbortSignal.NONE));
        m.clearContents();
        assertNull(m.getContents());
    }

    @Test
    void handlesEmptyNoFinalNewlineAndCancel() throws Exception {
        // Two empty files give an empty result with no blocks.
        TextMergeResult c = load(m, "", "");
        assertTrue(c.isEmpty());
        assertEquals("", desc(c.getChanges(true)));
        // A last line with no terminator is followed by a meta line for the missing newline, so
        // "a" spans right 0-2; in "a\nb\n" the final empty line fills that slot, so both sides of
        // the next pair span 1-3.
        assertEquals("modified 0-1/0-2", desc(load(m, "", "a").getChanges(true)));
        assertEquals("modified 1-3/1-3", desc(load(m, "a\nb\n", "a\nc").getChanges(true)));
        c = load(m, "a\nb", "a\nc");
        assertEquals("modified 1-3/1-3", desc(c.getChanges(true)));
        // Left "a\nb" has two text lines, and entry 2 is the meta line carrying NO_NEWLINE.
        SideLineInfo left = c.getLineInfo(Side.LEFT);
        assertEquals("a\n|b\n|", lines(left));
        assertEquals(LineType.meta, left.defs[2]);
        assertEquals(LineContexts.NO_NEWLINE, left.extraLines[2]);
        // An abort signal that answers true cancels the update, and the model keeps the contents
        // from the previous load.
        assertThrows(CancelledException.class, () -> update(m, "x\n", "y\n", () -> true));
        assertSame(c, m.getContents());
        assertThrows(CancelledException.class, () -> ContentsModel.createComparison((f, t) -> null, new TextFile(file("l", "a")),
                new TextFile(file("r", "b")), null, null, null, null, null, null, null, null, false, true, () -> true, FileComparison::new, false));
    }
}
