/*
 * Returns a list's first element, or null for a null or empty list.
 */
package nortania;

import java.util.List;

import org.jetbrains.annotations.Nullable;

final class CollectionUtil {
    static <T> @Nullable T firstOrNull(@Nullable List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(0);
    }
}
