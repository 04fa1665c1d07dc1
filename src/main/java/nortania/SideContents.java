package nortania;

/** Editable contents of one side, bound to the current result. */
public interface SideContents {
    SideContents bind(TextMergeResult result);
}
