/*
 * Tests RichTextBuilder, which collects text, style ranges, line backgrounds and bullets and
 * copies them into a StyledText through applyTo; its markup parser parseInto; and
 * MultiLineToolTip, which opens a compact tooltip shell that F1 expands and a TooltipDisposeTask
 * closes.
 */
package nortania;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.*;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.*;

class RichTextTest {
  static final RGB R = new RGB(200, 0, 0), G = new RGB(0, 90, 0);
  static final ThemeColor RED = new ThemeColor(R, R), GREEN = new ThemeColor(G, G);
  final Display d = Display.getDefault();
  Shell s;

  @BeforeEach void setUp() { s = new Shell(d); }
  @AfterEach void tearDown() { s.dispose(); System.clearProperty("tooltip.enabled"); }

  StyledText apply(RichTextBuilder b) {
    StyledText t = new StyledText(s, SWT.NONE);
    b.applyTo(t);
    return t;
  }

  /**
   * Font style uses the SWT bits, 1 bold and 2 italic; underline style 0 is single and 4 is link.
   */
  static String styles(StyledText t) {
    return Arrays.stream(t.getStyleRanges()).map(r -> r.start + "+" + r.length + " f" + r.fontStyle
        + (r.underline ? " u" + r.underlineStyle : "") + (r.strikeout ? " s" : "")
        + (r.foreground != null ? " " + r.foreground.getRGB().red : "") + (r.background != null ? " bg" : "")
        + (r.data != null ? " " + r.data : "")).toList().toString();
  }

  static RGB bg(StyledText t, int line) {
    Color c = t.getLineBackground(line);
    return c == null ? null : c.getRGB();
  }

  /**
   * Empty or null text adds no style range, so the empty italic, the null colour and the empty tag
   * leave no entries.
   */
  @Test void builderShowsRangesBackgroundsAndBullets() {
    RichTextBuilder b = new RichTextBuilder();
    b.append("a ");
    b.appendBold("B");
    b.appendItalic("");
    b.appendItalic("I");
    b.appendHighlight("H");
    b.appendStrikethrough("S");
    b.appendColored("C", RED);
    b.appendColored(null, GREEN);
    b.setUnderline(true);
    b.append("U");
    b.setUnderline(false);
    b.appendTagged("", "x");
    b.appendTagged("L", "sha:1");
    b.append("\n");
    b.setSpan(GREEN);
    b.append("x\n");
    b.setSpan(null);
    b.addBullet(false);
    b.append("y");
    b.ensureNewlines(2);
    StyledText t = apply(b);
    assertEquals("a BIHSCUL\nx\ny\n\n", t.getText());
    assertEquals("[2+1 f1, 3+1 f2, 4+1 f0 bg, 5+1 f0 s, 6+1 f0 200, 7+1 f0 u0, 8+1 f0 u4 sha:1]", styles(t));
    assertEquals(Arrays.asList(null, G, null), Arrays.asList(bg(t, 0), bg(t, 1), bg(t, 2)));
    assertNull(t.getLineBullet(1));
    assertEquals(ST.BULLET_DOT, t.getLineBullet(2).type);
    assertEquals(20, t.getLineWrapIndent(2));
  }

  @Test void spansNewlinesAndBulletRules() {
    RichTextBuilder b = new RichTextBuilder();
    // On empty text ensureNewlines adds nothing, and after "a\n" the one newline asked for is
    // already there.
    b.ensureNewlines(2);
    b.append("a\n");
    b.ensureNewlines(1);
    b.setSpan(RED);
    b.append("\n");
    b.setSpan(GREEN);
    // Consecutive numbered bullets share one Bullet object; a second call on the same line records
    // another entry, and null records the line with no bullet.
    b.addBullet(true);
    b.append("b\n");
    b.setSpan(RED);
    b.addBullet(true);
    b.addBullet(null);
    b.append("c");
    StyledText t = apply(b);
    assertEquals("a\n\nb\nc", t.getText());
    // a span over one empty line colours that line
    assertEquals(Arrays.asList(null, R, G, R), Arrays.asList(bg(t, 0), bg(t, 1), bg(t, 2), bg(t, 3)));
    List<LineBullet> l = b.getBullets();
    assertEquals(Arrays.asList(2, 3, 3), l.stream().map(LineBullet::getLine).toList());
    assertSame(l.get(0).getBullet(), l.get(1).getBullet());
    assertEquals(ST.BULLET_NUMBER | ST.BULLET_TEXT, l.get(0).getBullet().type);
    assertNull(l.get(2).getBullet());
    RichTextBuilder e = new RichTextBuilder();
    // A span with no text yields no style ranges.
    e.setSpan(RED);
    assertEquals("[]", styles(apply(e)));
  }

  static String parse(String markup, RichTextBuilder b) {
    RichTextBuilder.parseInto(markup, b);
    return b.getText() + b.getRanges().stream().map(r -> r.start() + "+" + r.length() + " f" + r.fontStyle()
        + (r.highlight() ? " h" : "") + (r.underline() ? " u" : "") + (r.tag() != null ? " " + r.tag() : "")).toList();
  }

  @Test void parseIntoFeedsRunsTagsAndBullets() {
    RichTextBuilder b = new RichTextBuilder();
    // "\r\n" becomes "\n", a leading "- " turns into a bullet and is dropped, <i> inside <b> gives
    // style 3, the href becomes the tag and <mark> sets highlight.
    assertEquals("Hello bold both and link\nitem one\nitem two\nend[6+5 f1, 11+4 f3, 20+4 f0 sha:123, 30+3 f0 h]",
        parse("Hello <b>bold <i>both</i></b> and <a href=\"sha:123\">link</a>\r\n- item <mark>one</mark>\n- item two\nend", b));
    assertEquals(Arrays.asList(1, 2), b.getBullets().stream().map(LineBullet::getLine).toList());
  }

  @Test void parseRules() {
    RichTextBuilder b = new RichTextBuilder();
    // A "<" that starts no tag and the unknown <x> stay as text, the stray </b> is dropped, a lone
    // "\r" breaks the line, and the unclosed <u> runs to the end, covering f at 15.
    assertEquals("a < b <x> c\nd\nef[15+1 f0 u]", parse("a < b <x> </b>c\r- d\ne<u>f", b));
    assertEquals(Arrays.asList(1), b.getBullets().stream().map(LineBullet::getLine).toList());
  }

  RichTextBuilder content(String text) {
    RichTextBuilder b = new RichTextBuilder();
    b.append(text);
    return b;
  }

  Shell tip() {
    // Tooltip shells are children of the parent shell, and exactly one must be open.
    Shell[] shells = s.getShells();
    assertEquals(1, shells.length);
    return shells[0];
  }

  @Test void tooltipShowsCompactExpandsOnF1AndTimesOut() {
    MultiLineToolTip m = new MultiLineToolTip(s);
    // Four lines exceed the compact limit, so the tooltip opens at the given point at under half
    // its full height; F1 on the parent then resizes it to full.
    m.showToolTip(new Point(40, 50), content("a\nb\nc\nd"));
    Shell tip = tip();
    assertEquals("a\nb\nc\nd", ((StyledText) tip.getChildren()[0]).getText());
    assertEquals(new Point(40, 50), tip.getLocation());
    int full = tip.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
    assertTrue(tip.getSize().y < full / 2);
    Event e = new Event();
    e.keyCode = SWT.F1;
    s.notifyListeners(SWT.KeyDown, e);
    assertEquals(full, tip.getSize().y);
    new TooltipDisposeTask(m).run();
    assertTrue(tip.isDisposed());
  }

  @Test void tooltipLimitNewerTaskAndDisabled() {
    MultiLineToolTip m = new MultiLineToolTip(s);
    m.showToolTip(new Point(0, 0), content("a"));
    Shell first = tip();
    // Showing a new tooltip disposes the old one; three lines fit the compact limit, so this one
    // opens at full size.
    m.showToolTip(new Point(0, 0), content("a\nb\nc"));
    assertTrue(first.isDisposed());
    Shell tip = tip();
    assertEquals(tip.computeSize(SWT.DEFAULT, SWT.DEFAULT), tip.getSize());
    // A dispose task created before a newer tooltip was shown leaves that newer one open.
    TooltipDisposeTask old = new TooltipDisposeTask(m);
    m.showToolTip(new Point(0, 0), content("b"));
    old.run();
    assertFalse(tip().isDisposed());
    m.dispose();
    // With the tooltip disposed and tooltips disabled, no shell opens.
    System.setProperty("tooltip.enabled", "false");
    m.showToolTip(new Point(0, 0), content("a"));
    assertEquals(0, s.getShells().length);
  }
}
