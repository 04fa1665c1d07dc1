package nortania;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/** A computed diff result: the pane lines, change blocks and tracked positions. */
public interface Contents {
    SideLineInfo getLineInfo(Side side);

    SidePositions getPositions(Side side);

    ChangeMap getLineChanges();

    List getChanges(boolean isLeft);

    void appendDescription(StringBuilder builder);

    void applyInnerChange(Side side, InnerLocation inner, int compactLine, boolean isAbsolute);

    void applyLineChange(InnerLocation inner, int compactLine, boolean isAbsolute);

    @Nullable
    SideContents getConflict(Side side);

    boolean isIgnoringWhitespace();

    boolean isReadOnly();

    /** Both files are empty: each side pane has a single empty text line. */
    default boolean isEmpty() {
        for (Side side : Side.values()) {
            LineTable table = getLineInfo(side);
            if (table.lines.length != 1 || table.defs[0] != LineType.text || !table.lines[0].isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
