/*
 * Marks items that expose a string sort key and shares one default comparator.
 */
package nortania;

public interface SortableItem {

  public static final SortableItemComparator DEFAULT_COMPARATOR = new SortableItemComparator();

  public String getSortKey();
}
