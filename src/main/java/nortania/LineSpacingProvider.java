/*
 * Passes per-line spacing lookups from a StyledText to its owning LineSpacingText. Lines past the
 * stored per-line array get the widget's global spacing.
 */
package nortania;

import org.eclipse.swt.custom.StyledTextLineSpacingProvider;

class LineSpacingProvider implements StyledTextLineSpacingProvider {

  final LineSpacingText owner;

  LineSpacingProvider(LineSpacingText owner) {
    this.owner = owner;
  }

  @Override
  public Integer getLineSpacing(int line) {
    return owner.getLineSpacingAt(line);
  }
}
