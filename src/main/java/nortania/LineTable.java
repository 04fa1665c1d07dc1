package nortania;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** The lines of a pane and the model row of each (-1 for meta lines). */
abstract class LineTable {
    final LineType[] defs;
    final int[] lineToDef;
    final String[] lines;
    final Object[] extraLines;
    final SyncData content;
    final boolean editable;

    LineTable(LineType[] defs, int[] lineToDef, String[] lines, Object[] extraLines, SyncData content, boolean editable) {
        this.defs = defs;
        this.lineToDef = lineToDef;
        this.lines = lines;
        this.extraLines = extraLines;
        this.content = content;
        this.editable = editable;
    }

    int getLineCount() {
        return lines.length;
    }

    int toLeftLine(int line) {
        return lineToDef[line] < 0 ? -1 : content.getCombinedView().getLeftLine(lineToDef[line]);
    }

    int toRightLine(int line) {
        return lineToDef[line] < 0 ? -1 : content.getCombinedView().getRightLine(lineToDef[line]);
    }

    @NotNull
    String getText() {
        return String.join("", lines);
    }

    /** The changed columns of the line: its whole text if it is on one side only. */
    @NotNull
    List getSegments(int line) {
        if (lineToDef[line] < 0 || !content.isChanged(lineToDef[line])) {
            return List.of();
        }
        return List.of(new ChangeRange(0, lines[line].length() - LineBreaks.getLineBreak(lines[line]).length()));
    }

    @NotNull
    List getChanges(int line) {
        return getSegments(line);
    }
}
