/*
 * Provides fixed English display names for the apply actions: innerline change, line, hunk, hunk
 * deletion, and selection to left or right. It also keeps an enabled flag that callers set through
 * a setter subclasses cannot override.
 */
package nortania;

public class ApplyActionLabels {
    private boolean enabled;

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getInnerlineName() {
        return "Apply Innerline Change";
    }

    public String getLineName() {
        return "Apply Line";
    }

    public String getHunkName() {
        return "Apply Hunk";
    }

    public String getHunkDeletionName() {
        return "Apply Hunk Deletion";
    }

    public String getSelectionLeftName() {
        return "Apply Selection to Left";
    }

    public String getSelectionRightName() {
        return "Apply Selection to Right";
    }
}
