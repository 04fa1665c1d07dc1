package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/* Event handler that resolves links in entry of a StyledText control. */
public class LinkHandler implements Listener {

  private final StyledText text;
  private final LinkResolver resolver;

  /**
   * Registers the handler for mouse-up, context-menu and mouse-move events on the widget.
   */
  public static LinkHandler install(StyledText t, LinkResolver h) {
    final LinkHandler result = new LinkHandler(t, h);
    result.addListeners(t);
    return result;
  }

  @Nullable
  public static Pair findLinkAt(StyledText t, int x, int y) {
    return findLinkAtSelection(t, x, y, null);
  }

  protected LinkHandler(@NotNull StyledText text, @NotNull LinkResolver resolver) {
    this.text = text;
    this.resolver = resolver;
  }

  @Override
  public void handleEvent(Event e) {
    // Only the primary button opens links.
    if (e.type == SWT.MouseUp && e.button == 1) {
      /* user clicked on text */
      openLink(e);
    } else if (e.type == SWT.MenuDetect && e.detail == SWT.MENU_MOUSE) {
      showContextMenu(e);
    } else if (e.type == SWT.MouseMove) {
      updateTooltip(e);
    }
  }

  public void addListeners(StyledText t) {
    t.addListener(SWT.MouseUp, this);
    t.addListener(SWT.MenuDetect, this);
    t.addListener(SWT.MouseMove, this);
  }

  /**
   * Called to populate a context menu for the text widget when it was not opened on a link.
   */
  protected void populateMenu(Point selection, MenuBuilder menu) {
    menu.add(new TextMenuContribution(text));
  }

  /** Open a link directly if clicked without a selection. */
  private void openLink(Event e) {
    // A click that ends a drag selection must not also open a link.
    if (text.getSelectionCount() > 0) {
      return;
    }

    Pair found = findLinkAt(text, e.x, e.y);
    if (found != null) {
      // Pair.first is the link text and Pair.second the URL, as built in findLinkAtSelection.
      resolver.open((String) found.second, found.first);
    }
  }

  private void showContextMenu(Event e) {
    // MenuDetect reports display coordinates. The hit test needs widget coordinates, while the
    // menu is shown at the original display position.
    final Point menuDocPosition = text.toControl(e.x, e.y);
    final Point selection = text.getSelection();

    final Pair link = findLinkAtSelection(text, menuDocPosition.x, menuDocPosition.y,
        selection);

    ContextMenu.show((menu) -> {
      if (link != null) {
        resolver.fillMenu((String) link.second, link.first, menu, text);
      } else {
        populateMenu(selection, menu);
      }

    }, e.x, e.y, text);
  }

  /** Check if mouse event is on a link and update tooltip text of widget accordingly. */
  private void updateTooltip(Event e) {
    String toolTipText = null;
    Pair link = findLinkAt(text, e.x, e.y);
    if (link != null) {
      toolTipText = resolver.getToolTip((String) link.second);
    }

    // Null clears any tooltip when the pointer is not over a link.
    text.setToolTipText(toolTipText);
  }

  @Nullable
  private static Pair findLinkAtSelection(StyledText t, int x, int y,
      @Nullable Point selection) {
    try {
      // Throws IllegalArgumentException when the point is not over a character; this is caught
      // below.
      int charIndex = t.getOffsetAtPoint(new Point(x, y));

      if (charIndex > 0) {
        /* Workaround for incorrect behavior when getting the character offset for the given
         * position. We ask if the returned character is within the actual width of that
         * character. Otherwise, #getOffsetAtPoint() returns the character that is closest to the
         * position, regardless of whether the position is on the right of the left side of that
         * character.
         */
        final Point charLoc = t.getLocationAtOffset(charIndex);
        final Point prevCharLoc = t.getLocationAtOffset(charIndex - 1);
        // Steps back only when the point lies on the same visual line, between the previous
        // character's start and this character's start.
        if (charLoc.y == prevCharLoc.y && prevCharLoc.x < x && x < charLoc.x) {
          charIndex--;
        }
      }

      if (selection != null && selection.x != selection.y
          && NumberUtil.isInRange(selection.x, charIndex, selection.y)) {
        /* user right clicked inside or partially overlapping with a selection */
        return null;
      }

      // A link is a range with UNDERLINE_LINK underline and a String in data holding the URL.
      final StyleRange styleRange = t.getStyleRangeAtOffset(charIndex);
      if (styleRange != null && styleRange.underline
          && styleRange.underlineStyle == SWT.UNDERLINE_LINK && styleRange.data instanceof String) {
        /* user right clicked on or close to a link */

        /* iterate over all links to see if we find the range that contains the click */
        for (StyleRange linkStyle : t.getStyleRanges(true)) {
          if (!styleRange.underline
              || linkStyle.underlineStyle != SWT.UNDERLINE_LINK
              || !(styleRange.data instanceof String)) {
            continue;
          }

          // Ranges come ordered by start, so the containing range is reached before any range that
          // starts after charIndex.
          Assert.check(linkStyle.start <= charIndex);
          if (linkStyle.start + linkStyle.length > charIndex) {
            final String url = (String) styleRange.data;
            // StyledText.getText takes an inclusive end, hence the -1.
            final String linkText = t.getText(linkStyle.start,
                linkStyle.start + linkStyle.length - 1);
            return new Pair(linkText, url);
          }
        }

        /* something which should not happen - we found one link but not another */
        throw new UnexpectedStateException();
      }

      return null;
    } catch (final IllegalArgumentException exception) {
      // mouse position could be past last character of text (e.g. empty lines) - cancel then
      return null;
    }
  }
}
