package nortania;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/** The combined pane's lines: their side lines, change side and change blocks. */
interface LineChangeModel {
    int getRightLineNumber(int line);

    int getLeftLineNumber(int line);

    ChangeSide getChangeType(int line);

    int getLineNumber(InnerLocation inner);

    List getFragments();

    @Nullable
    CombinedChangeBlock findFragmentAt(int line);
}
