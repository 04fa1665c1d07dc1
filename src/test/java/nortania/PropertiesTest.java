/*
 * Checks that option objects read system properties on each getValue, preferring the primary key,
 * then an alternate key, then a built-in default, and that numbers are clamped while unparsable
 * values fall back to the default. tearDown clears every key used, and SortableItem's comparator
 * is checked too.
 */
package nortania;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.*;

class PropertiesTest {
  static final String[] KEYS = {"changes.scrollHorizontally", "changesView.scrollHorizontally",
      "changesView.gotoNextPrev.justFocus", "selection.backgroundColor.focused", "tooltip.compactLineLimit",
      "tooltip.enabled"};

  @AfterEach void tearDown() { for (String k : KEYS) System.clearProperty(k); }

  @Test void propertyReadsKeyThenAlternateThenDefault() {
    ScrollHorizontallyOption p = new ScrollHorizontallyOption();
    // Unset, the value is the default 2; the changesView key counts only while the changes key is
    // unset.
    assertEquals(2, p.getValue());
    System.setProperty("changesView.scrollHorizontally", "1");
    assertEquals(1, p.getValue());
    System.setProperty("changes.scrollHorizontally", "0");
    assertEquals(0, p.getValue());
    assertFalse(new GotoNextJustFocusOption().getValue());
    // Boolean values are trimmed and matched without regard to case.
    System.setProperty("changesView.gotoNextPrev.justFocus", " TRUE ");
    assertTrue(new GotoNextJustFocusOption().getValue());
  }

  @Test void clampingAndBadValues() {
    System.setProperty("selection.backgroundColor.focused", "500");
    // 500 is clamped to 100 and 0 raised to 1; "x" and "no" do not parse and give the defaults 3
    // and true.
    assertEquals(100, new FocusedSelectionProp().getValue());
    System.setProperty("tooltip.compactLineLimit", "0");
    assertEquals(1, new TooltipLineLimitProp().getValue());
    System.setProperty("tooltip.compactLineLimit", "x");
    assertEquals(3, new TooltipLineLimitProp().getValue());
    System.setProperty("tooltip.enabled", "no");
    assertTrue(new TooltipEnabledProp().getValue());
    System.setProperty("tooltip.enabled", "False");
    assertFalse(new TooltipEnabledProp().getValue());
  }

  @Test void sortsBySortKeyNullsFirst() {
    // Null items sort first, the rest by their sort key.
    List<SortableItem> l = new ArrayList<>(Arrays.<SortableItem>asList(() -> "b", null, () -> "a"));
    l.sort(SortableItem.DEFAULT_COMPARATOR);
    assertNull(l.get(0));
    assertEquals(Arrays.asList("a", "b"), l.subList(1, 3).stream().map(SortableItem::getSortKey).toList());
  }
}
