package nortania;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.Bullet;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implementation of RichTextSink that builds formatted text incrementally.
 * Tracks rich text style changes and line background spans.
 * Can be rendered into a standard StyledText widget.
 */
public final class RichTextBuilder implements RichTextSink {

  /* Text built so far */
  private final StringBuilder text = new StringBuilder();
  /* Style ranges for text that shall be formatted */
  private final List<TextStyleRange> ranges = new ArrayList<>();
  /* Line background spans */
  private final List<ColorSpan> spans = new ArrayList<>();
  /**
   * Each marker records the line that was current when addBullet was called.
   */
  private final List<ListMarker> bullets = new ArrayList<>();
  /**
   * Identity key under which the ordered bullets of this builder share one bullet instance.
   */
  private Object bulletKey = new Object();

  /**
   * Start of text not yet covered by a range. Every style setter flushes before changing state, so
   * each range has one uniform style.
   */
  private int runStart;

  private boolean bold;
  private boolean italic;
  private boolean underline;
  private boolean strikethrough;
  private boolean highlight;
  private int indent;

  @Nullable
  private ThemeColor color;
  @Nullable
  private ThemeColor background;

  /** Current open colored span (tracked separately from style ranges). */
  @Nullable
  private ColorSpan openSpan;
  /**
   * Set by style changes; getRanges flushes pending text only when this is true.
   */
  private boolean dirty;

  /**
   * Whether appendTagged() has added a range.
   */
  private boolean rangesAdded;

  /**
   * Parses rich text markup and feeds it to the given {@link RichTextSink}.
   */
  public static void parseInto(@NotNull String text, @NotNull RichTextSink builder) {
    RichTextDocument content = new RichTextParser().parse(text);
    String plainText = content.getPlainText();
    content.accept(
        new TextBuilderAdapter(builder, plainText));
  }

  /** Set bold style. Flushes pending text. */
  @Override
  public void setBold(boolean value) {
    if (value == bold) {
      return;
    }
    // Flushing first keeps the old style on text that was already appended.
    flushRange();
    bold = value;
    this.dirty = true;
  }

  /** Set italic style. Flushes pending text. */
  @Override
  public void setItalic(boolean value) {
    if (value == italic) {
      return;
    }
    flushRange();
    italic = value;
    this.dirty = true;
  }

  /** Set underline style. Flushes pending text. */
  @Override
  public void setUnderline(boolean value) {
    if (value == underline) {
      return;
    }
    flushRange();
    underline = value;
    this.dirty = true;
  }

  /** Set strikethrough style. Flushes pending text. */
  public void setStrikethrough(boolean value) {
    if (value == strikethrough) {
      return;
    }
    flushRange();
    strikethrough = value;
    this.dirty = true;
  }

  /** Set highlight/background. Flushes pending text. */
  @Override
  public void setHighlight(boolean value) {
    if (value == highlight) {
      return;
    }
    flushRange();
    highlight = value;
    this.dirty = true;
  }

  /** Set foreground color. Flushes pending text. */
  @Override
  public void setColor(@Nullable ThemeColor c) {
    if (Objects.equals(c, color)) {
      return;
    }
    flushRange();
    color = c;
    this.dirty = true;
  }

  /** Starts, switches or ends a line background span at the current end of the text. */
  public void setSpan(@Nullable ThemeColor c) {
    // No-op when the color matches the open span, including null for both.
    if (Objects.equals(c, openSpan != null ? openSpan.color : null)) {
      return;
    }

    // The closed span ends inclusively at the last character, and the new span starts at the next
    // appended character. On empty text this gives -1 and 0.
    final int index = text.length() - 1;
    if (c != null) {
      if (openSpan != null) {
        openSpan.end = index;
        spans.add(openSpan);
      }

      openSpan = new ColorSpan(c, index + 1);
    } else {
      // Passing null requires an open span.
      Assert.notNull(openSpan).end = index;
      spans.add(openSpan);
      openSpan = null;
    }
  }

  @Override
  public void append(@Nullable String value) {
    if (StringUtil.isEmpty(value)) {
      return;
    }

    if (Debug.enabled && value.contains("\r")) {
      throw new UnexpectedStateException();
    }

    // Only \n separates lines, so \r becomes a space and the character count stays unchanged.
    value = value.replace('\r', ' ');
    text.append(value);
  }

  @Override
  public void ensureNewlines(int n) {
    // Empty text never receives leading newlines.
    if (text.isEmpty()) {
      return;
    }

    final String fix = StringUtil.padRight("", n, '\n');
    // Counts existing trailing newlines; for example, "a\n" with n=2 gets a single newline
    // appended.
    while (!text.toString()
        .endsWith(fix)) {
      text.append("\n");
    }
  }

  @Override
  public void appendBold(@Nullable String value) {
    if (StringUtil.isEmpty(value)) {
      return;
    }

    // Restoring the previous value rather than false keeps any surrounding bold in effect.
    boolean prev = bold;
    setBold(true);
    append(value);
    setBold(prev);
  }

  @Override
  public void appendItalic(@Nullable String value) {
    if (StringUtil.isEmpty(value)) {
      return;
    }

    boolean prev = italic;
    setItalic(true);
    append(value);
    setItalic(prev);
  }

  @Override
  public void appendHighlight(@Nullable String value) {
    if (StringUtil.isEmpty(value)) {
      return;
    }

    boolean prev = highlight;
    setHighlight(true);
    append(value);
    setHighlight(prev);
  }

  @Override
  public void appendStrikethrough(@Nullable String value) {
    if (StringUtil.isEmpty(value)) {
      return;
    }

    boolean prev = strikethrough;
    setStrikethrough(true);
    append(value);
    setStrikethrough(prev);
  }

  @Override
  public void appendTagged(@Nullable String value, @NotNull String tag) {
    if (StringUtil.isEmpty(value)) {
      return;
    }

    Assert.check(!value.contains("\r"));

    // Pending text is flushed under the current style first. The tagged range has no foreground
    // color and no strikethrough, and runStart skips past it so later flushes exclude it.
    flushRange();
    final int start = text.length();
    text.append(value);
    final TextStyleRange currentRange = new TextStyleRange(start, value.length(), null, background, currentFlags(),
        indent, highlight, underline, false, tag);
    ranges.add(currentRange);
    runStart = text.length();

    dirty = true;
    rangesAdded = true;
  }

  @Override
  public void appendColored(@Nullable String value, @NotNull ThemeColor c) {
    if (StringUtil.isEmpty(value)) {
      return;
    }

    final ThemeColor prev = color;
    setColor(c);
    append(value);
    flushRange(); // range needs to be created before we restore color to previous state
    // The run is empty after the flush, so the color is restored without another flush.
    color = prev;

    dirty = true;
  }

  @Override
  public int length() {
    return text.length();
  }

  @Override
  public void addBullet(Boolean b) {
    // The number of newlines so far is the index of the line being appended.
    final int line = StringUtil.count(text, '\n');
    bullets.add(new ListMarker(line, b, bulletKey));
  }

  /**
   * Returns true if appendTagged() has added a range to this builder.
   */
  public boolean hasRanges() {
    return rangesAdded;
  }

  @NotNull
  public String getText() {
    return text.toString();
  }

  @NotNull
  public List<TextStyleRange> getRanges() {
    if (dirty) {
      flushRange();
    }
    return List.copyOf(ranges);
  }

  @NotNull
  public StyleRange[] toStyleRanges(@NotNull Control control) {
    final List<TextStyleRange> list = getRanges();
    final StyleRange[] result = new StyleRange[list.size()];
    int i = 0;
    for (TextStyleRange range : list) {
      result[i++] = range.toStyleRange(control);
    }
    return result;
  }

  @NotNull
  public List<LineBackgroundSpan> getSpans() {
    return spans.stream()
        .map((it) -> new LineBackgroundSpan(it.color, it.start, it.end))
        .toList();
  }

  /**
   * Applies content, style ranges and line backgrounds to a StyledText.
   */
  public void applyTo(@NotNull StyledText widget) {
    widget.setText(text.toString());
    applyStyleRanges(widget);
    applyBackgrounds(widget);
  }

  /**
   * Applies only the style ranges to a StyledText. Does not update text content or line
   * backgrounds.
   */
  public void applyStyleRanges(@NotNull StyledText widget) {
    widget.setStyleRanges(toStyleRanges(widget));
  }

  /**
   * Closes the open span and applies the line backgrounds and bullets to a StyledText. Does not
   * update text content or style ranges.
   */
  private void applyBackgrounds(@NotNull StyledText widget) {
    // Closes any open span; with none open this returns immediately. It changes builder state.
    setSpan(null);

    String widgetText = widget.getText();
    for (LineBackgroundSpan span : getSpans()) {
      final int begin = span.getStart();
      // Spans starting beyond the widget text are skipped, and ends are clamped to the last
      // character.
      if (begin >= widgetText.length()) {
        continue;
      }

      int end = span.getEnd();
      if (end >= widgetText.length()) {
        end = widgetText.length() - 1;
      }

      final int beginLine = widget.getLineAtOffset(begin);
      int endLine = widget.getLineAtOffset(end);
      Color color = ThemeColor.toColor(span.getColor(), widget);
      // Line count is inclusive of both the begin and end lines.
      widget.setLineBackground(beginLine, endLine - beginLine + 1, color);
    }

    applyBullets(widget);
  }

  public void applyBullets(@NotNull StyledText s) {
    for (LineBullet it : getBullets()) {
      if (it.getBullet() != null) {
        s.setLineBullet(it.getLine(), 1, it.getBullet());
      } else {
        s.setLineIndent(it.getLine(), 1, it.getIndent());
      }

      // The wrap indent aligns wrapped lines with the text after the bullet.
      s.setLineWrapIndent(it.getLine(), 1, it.getIndent());
    }
  }

  @NotNull
  public List<LineBullet> getBullets() {
    final StyleRange plainRange = new StyleRange();
    // This 20-pixel width serves as both the bullet glyph width and the indent.
    final int indent = 20;
    plainRange.metrics = new GlyphMetrics(0, 0, indent);
    final Map<Object, Bullet> bulletRanges = new IdentityHashMap<>();
    final Bullet plainBullet = new Bullet(plainRange);

    final List<LineBullet> result = new ArrayList<>();
    for (ListMarker it : bullets) {
      Bullet bullet = null;
      if (it.ordered != null) {
        if (it.ordered) {
          // Ordered markers with the same key share one Bullet, so SWT numbers their lines
          // consecutively. All markers of one builder share bulletKey.
          bullet = bulletRanges.computeIfAbsent(it.key, (key) -> {
            final Bullet b = new Bullet(ST.BULLET_NUMBER | ST.BULLET_TEXT, plainRange);
            b.text = ".";
            return b;
          });
        } else {
          bullet = plainBullet;
        }
      }

      result.add(new LineBullet(it.line, bullet, plainRange.metrics.width));
    }

    return List.copyOf(result);
  }

  /**
   * Adds a {@link TextStyleRange} for the text appended since the last flush if any formatting is
   * in effect.
   */
  private void flushRange() {
    final int end = text.length();

    // If no formatting in effect, just count length
    final boolean noFormatting = !bold && !italic && !underline && !strikethrough && !highlight
        && color == null && background == null && indent == 0;
    // An empty run adds nothing.
    if (runStart == end) {
      return;
    }

    // Unformatted text gets no range, but runStart still advances past it.
    if (!noFormatting) {
      final int flags = currentFlags();
      final TextStyleRange currentRange = new TextStyleRange(runStart, end - runStart, color,
          background, flags, indent, highlight, underline, strikethrough, null);
      ranges.add(currentRange);
    }

    runStart = end;
  }

  private int currentFlags() {
    // Only bold and italic are font flags; other attributes are passed as separate fields.
    return (bold ? SWT.BOLD : 0) | (italic ? SWT.ITALIC : 0);
  }
}
