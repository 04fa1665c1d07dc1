/*
 * Boolean option, default false, that decides whether Go To Next/Prev on an unfocused Changes view
 * only focuses the view or also selects the next change; an older key is accepted as an alternate.
 */
package nortania;

import com.syntevo.q.core.prop.BooleanOption;
import com.syntevo.q.core.prop.QPropDescB;

class GotoNextJustFocusOption extends @QPropDescB(
  key = "changes.gotoNextPrev.justFocus",
  def = false,
  alternates = {"changesView.gotoNextPrev.justFocus"},
  needsRestart = false,
  desc = """
    If the Changes view does not have the focus and Go To Next/Prev is invoked, the Changes view will be focused. \
    In that case, this option determines whether a next change is selected (`false`) or just focused (`true`).\
    """) BooleanOption {
}
