/*
 * Holds an action's display state and gates its work: run refreshes the enabled flag through the
 * overridable isEnabled, then calls perform only if the action is enabled.
 */
package nortania;

import org.jetbrains.annotations.Nullable;

// The one action base: title, description, enabled and checked state; menu items (ActionBindings) show them.
public abstract class UiAction {
    @Nullable String title, description;
    boolean checkable, checked, enabled = true;

    protected UiAction() {
    }

    protected UiAction(@Nullable String title) {
        this.title = title;
    }

    public void setTitle(@Nullable String title) {
        this.title = title;
    }

    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    public final void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Subclasses override this to compute availability; updateEnabled stores the result in the
     * field.
     */
    protected boolean isEnabled() {
        return enabled;
    }

    public final void updateEnabled() {
        setEnabled(isEnabled());
    }

    protected abstract void perform();

    public final void run() {
        // Refreshing first means a flag set earlier cannot let a now-unavailable action perform.
        updateEnabled();
        if (enabled) {
            perform();
        }
    }
}
