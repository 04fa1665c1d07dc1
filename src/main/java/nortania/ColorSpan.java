package nortania;

/**
 * Tracks a colored line span for later rendering.
 */
class ColorSpan {
  final ThemeColor color;
  final int start;
  /**
   * Inclusive index of the last character, set only when the span is closed.
   */
  int end;

  ColorSpan(ThemeColor color, int start) {
    this.color = color;
    this.start = start;
  }
}
