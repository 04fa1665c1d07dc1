/*
 * Action identifiers for moving to the previous and the next panel.
 */
package nortania;

public final class PanelActions {
    public static final ActionId PREVIOUS = ActionId.of("panel.previous");
    public static final ActionId NEXT = ActionId.of("panel.next");
}
