package nortania;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.StyledTextContent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.Nullable;

public class LineSpacingText extends StyledText {

  private final static com.syntevo.q.core.prop.IntProperty lineSpacingOption = new LineSpacingProp();
  final private Map<Integer, KeyAction> keyBindings = new HashMap<>();
  int[] lineSpacings;
  private int[] lineOffsets;

  public LineSpacingText(Composite parent, int style) {
    super(parent, style);

    if (OsUtil.isMacOS()) {
      // bind MOD1+Home/End to the text start/end and remove the MOD1+Up/Down bindings
      setKeyBinding(SWT.MOD1 | SWT.HOME, ST.TEXT_START);
      setKeyBinding(SWT.MOD1 | SWT.END, ST.TEXT_END);
      // Action 0 clears the binding, so MOD1+Up/Down no longer move the caret.
      setKeyBinding(SWT.MOD1 | SWT.ARROW_UP, 0);
      setKeyBinding(SWT.MOD1 | SWT.ARROW_DOWN, 0);
    }

    int lineSpacing = lineSpacingOption.getValue();
    // Zero or negative values leave the widget's own spacing unchanged.
    if (lineSpacing > 0) {
      setLineSpacing(lineSpacing);
    }

    // One listener serves both events. Verify fires before every text change, which can alter line
    // count and heights, so the cached offsets are dropped.
    final Listener keyHandler = (e) -> {
      if (e.type == SWT.Verify) {
        invalidateOffsets();
        return;
      }

      if (e.type == ST.VerifyKey) {
        // skip events that were already cancelled
        if (!e.doit) {
          return;
        }

        // ignore events without a key code
        if ((e.keyCode & SWT.KEY_MASK) == 0) {
          return;
        }

        KeyAction hook = findKeyAction(e);
        // The default key action is cancelled only when the hook reports that it handled the
        // event.
        if (hook != null && hook.perform(this, e)) {
          e.doit = false;
        }
      }
    };

    addListener(SWT.Verify, keyHandler);
    addListener(ST.VerifyKey, keyHandler);
  }

  @Override
  public void setText(final String text) {
    super.setText(text);
    invalidateOffsets();
  }

  /**
   * The array can be shorter than the current line count after edits; lines past its end fall back
   * to the global spacing.
   */
  public int getLineSpacingAt(int line) {
    return (lineSpacings != null && line < lineSpacings.length) ? lineSpacings[line]
        : getLineSpacing();
  }

  /**
   * line must be below getLineCount(). On first use this creates an array filled with the global
   * spacing and installs the provider. After a line count change it resizes the array and keeps
   * the existing per-line values.
   */
  public void setLineSpacingAt(int line, int spacing) {
    int lineCount = getLineCount();
    if (lineSpacings == null) {
      lineSpacings = new int[lineCount];
      Arrays.fill(lineSpacings, getLineSpacing());
      setLineSpacingProvider(new LineSpacingProvider(this));
    } else if (lineSpacings.length != lineCount) {
      int[] newLineSpacings = new int[lineCount];
      Arrays.fill(newLineSpacings, getLineSpacing());
      System.arraycopy(lineSpacings, 0, newLineSpacings, 0,
          Math.min(lineSpacings.length, newLineSpacings.length));
      lineSpacings = newLineSpacings;
    }

    lineSpacings[line] = spacing;
    invalidateOffsets();
  }

  public void clearLineSpacings() {
    lineSpacings = null;
    // Without the provider the widget reverts to global spacing; the next computeOffsets call
    // drops the cached offsets.
    setLineSpacingProvider(null);
  }

  /**
   * Similar to {@link #getLineHeight(int)} but also factors in line spacing.
   *
   * @param offset if true, offset the height by applied spacing to return essentially the height
   * of the line. This corresponds the value returned by the internal calculation of line tops
   * used for painting, etc.
   */
  public final int getLineHeightAt(int line, boolean offset) {
    if (!computeOffsets()) { // no per-line spacings == same as global getLineHeight + optional offsets
      return getLineHeight() + (offset ? getLineSpacing() : 0);
    }
    int result = lineOffsets[line + 1] - lineOffsets[line];
    if (!offset) {
      /* subtract line spacing */
      result -= lineSpacings == null ? getLineSpacing()
          : line < lineSpacings.length ? lineSpacings[line] : getLineSpacing();
    }

    return result;
  }

  /**
   * Returns the total pixel height of all lines in this styled text control.
   */
  public int getTotalHeight() {
    final int lineCount = getLineCount();
    if (!computeOffsets()) {
      return (getLineHeight() + getLineSpacing()) * lineCount;
    }
    // The last entry is the sum over all lines, valid while the cache matches the current line
    // count.
    return lineOffsets[lineCount];
  }

  public void bindKey(int key, KeyAction hook) {
    if (hook == null) {
      throw new NullPointerException();
    }

    int mod = key & SWT.MODIFIER_MASK;
    int keyCode = key & SWT.KEY_MASK;
    final char c = (char) keyCode;
    // Letters are stored in both cases, so the lookup by keyCode|stateMask matches whatever the
    // shift state produced.
    if (Character.isDefined(keyCode) && Character.isLetter(c)) {
      int upper = mod | Character.toUpperCase(c);
      keyBindings.put(upper, hook);
      int lower = mod | Character.toLowerCase(c);
      keyBindings.put(lower, hook);
    } else {
      keyBindings.put(key, hook);
    }
    // Removes the built-in action so only the hook reacts to this key.
    setKeyBinding(key, 0);
  }

  @Nullable
  public KeyAction findKeyAction(Event e) {
    if (e.keyCode == SWT.CR && e.character != '\r') {
      return null;
    }
    return keyBindings.get(e.keyCode | e.stateMask);
  }

  public String getLineDelimiter(int lineIndex) {
    StyledTextContent content = getContent();
    final int count = content.getLineCount();
    // The last line and out-of-range indices have no delimiter.
    if (lineIndex < 0 || lineIndex >= count - 1) {
      return "";
    }
    final int thisOffset = content.getOffsetAtLine(lineIndex);
    final int nextOffset = content.getOffsetAtLine(lineIndex + 1);
    // Only the last two characters before the next line start can be delimiter characters.
    final int start = Math.max(thisOffset, nextOffset - 2 /* newline */);
    String text = content.getTextRange(start, nextOffset - start);
    int length = text.length();
    while (length-- > 0) {
      if (text.charAt(length) != '\n' && text.charAt(length) != '\r') {
        break;
      }
    }

    // Returns the trailing run of \r and \n. For example, "ab\r\n" gives "\r\n"; if both
    // characters are delimiters, the loop ends at -1 and the whole range is returned.
    return text.substring(length + 1);
  }

  /**
   * Returns false and drops the cache when there are no per-line spacings. Otherwise it builds
   * lineOffsets once until invalidated: lineCount+1 entries, where entry i is the top of line i.
   */
  private boolean computeOffsets() {
    if (lineSpacings == null) {
      lineOffsets = null;
      return false;
    } else if (lineOffsets != null) {
      return true;
    }

    /* need to measure each line every time a spacing was set because the line measure event
     * happens only on demand, i.e. if getLineHeight( int ) or getBounds() are called and
     * returns the line height + the line spacing as it would be painted by the widget since
     * StyledText uses the same once it needs to know the line location. */
    final int lineCount = getLineCount();
    lineOffsets = new int[lineCount + 1];
    lineOffsets[0] = 0;
    for (int i = 0; i < lineCount; i++) {
      final int lineHeight = getLineHeight(getOffsetAtLine(i));
      final int spacing = i < lineSpacings.length ? lineSpacings[i] : getLineSpacing();
      lineOffsets[i + 1] = lineOffsets[i] + lineHeight + spacing;
    }
    return true;
  }

  private void invalidateOffsets() {
    lineOffsets = null;
  }
}
