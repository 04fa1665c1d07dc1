/*
 * Integer option, default 2 and at most 2, read by DiffTextView.scrollToLine to choose between no
 * horizontal scroll, scrolling to the line start and scrolling to the change.
 */
package nortania;

import com.syntevo.q.core.prop.IntOption;
import com.syntevo.q.core.prop.QPropDescI;

class ScrollHorizontallyOption extends @QPropDescI(
  key = "changes.scrollHorizontally",
  def = 2,
  max = 2,
  alternates = {"changesView.scrollHorizontally"},
  needsRestart = false,
  desc = """
    This option configures whether to scroll horizontally when going to next/previous change: \
    0=don't scroll horizontally, \
    1=scroll to begin of line, \
    2=scroll to change in line.\
    """
) IntOption {
}
