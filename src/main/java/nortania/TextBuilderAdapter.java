/*
 * Turns visitor callbacks that carry begin/end offsets into calls on a RichTextSink. Each piece of
 * text is cut from the plain text given at construction, so offsets must lie within it and begin
 * must not exceed end.
 */
package nortania;

/**
 * Adapter that bridges a rich text content callback to an {@link RichTextSink}.
 */
class TextBuilderAdapter implements RichTextVisitor {
  final RichTextSink builder;
  final String content;

  TextBuilderAdapter(RichTextSink builder, String content) {
    this.builder = builder;
    this.content = content;
  }

  @Override
  public void appendText(int begin, int end) {
    builder.append(content.substring(begin, end));
  }

  @Override
  public void appendFormatted(int begin, int end, boolean bold, boolean italic, boolean underline,
      boolean highlight) {
    // formatting applies only to this section
    builder.setBold(bold);
    builder.setItalic(italic);
    builder.setUnderline(underline);
    builder.setHighlight(highlight);
    appendText(begin, end);
    // Flags go back to false rather than to their earlier values, so every formatted section ends
    // with all four styles off. With RichTextBuilder, each change flushes the run so far into its
    // own range.
    builder.setBold(false);
    builder.setItalic(false);
    builder.setUnderline(false);
    builder.setHighlight(false);
  }

  @Override
  public void appendTaggedRange(int begin, int end, String tag) {
    builder.appendTagged(content.substring(begin, end), tag);
  }

  @Override
  public void addPlainBullet(int begin, int end) {
    // Boolean.FALSE asks for an unnumbered bullet, and begin and end are not passed on.
    builder.addBullet(Boolean.FALSE);
  }
}
