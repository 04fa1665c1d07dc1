/*
 * Base for checkable UI actions that recompute their state through an abstract updateState, once
 * at construction and again whenever the notifier fires. Setting a title also sets the description
 * to the same text, while direct description updates are ignored.
 */
package nortania;

import org.jetbrains.annotations.Nullable;

abstract class ToggleActionBase extends UiAction {

  protected abstract void updateState();

  protected ToggleActionBase(StateNotifier notifier, boolean initialValue) {
    setCheckable(true);
    setChecked(initialValue);
    // Called from the base constructor, so a subclass's updateState runs before that subclass's
    // own fields are initialised and sees their default values.
    updateState();
    // Each notification calls updateState again, and the listener stays registered for as long as
    // the notifier keeps it.
    notifier.addListener(() -> updateState());
  }

  @Override
  public void setTitle(@Nullable String title) {
    super.setTitle(title);
    // Goes through super.setDescription because this class's own override does nothing, so the
    // description always mirrors the title.
    super.setDescription(title);
  }

  @Override
  public void setDescription(@Nullable String description) {}
}
