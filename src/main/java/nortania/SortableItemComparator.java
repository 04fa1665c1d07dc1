/*
 * Orders SortableItem objects by the natural string order of their sort keys.
 */
package nortania;

import java.util.Comparator;

public final class SortableItemComparator implements Comparator {

  public int compareItems(SortableItem o1, SortableItem o2) {
    // Nulls sort before any item, and two nulls are equal.
    if (o1 == null && o2 == null) {
      return 0;
    } else if (o1 == null) {
      return -1;
    } else if (o2 == null) {
      return 1;
    }

    return o1.getSortKey().compareTo(o2.getSortKey());
  }

  @Override
  public int compare(Object o1, Object o2) {
    // As a raw Comparator it casts blindly, so non-SortableItem arguments throw
    // ClassCastException.
    return compareItems((SortableItem) o1, (SortableItem) o2);
  }
}
