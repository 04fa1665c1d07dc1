/*
 * Records a bullet's line, whether it is numbered, plain or absent (null), and the key that groups
 * numbered bullets.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

class ListMarker {
  final int line;
  final Boolean ordered;
  final Object key;

  protected ListMarker(int line, Boolean ordered, @NotNull Object key) {
    this.line = line;
    this.ordered = ordered;
    this.key = key;
  }
}
