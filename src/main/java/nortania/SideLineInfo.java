/*
 * Adds one side's change-block map, change list, Side and position finder to the line data that
 * LineTable keeps: line types, model numbers, texts, metadata, SyncData and the editable flag.
 */
package nortania;

import java.util.List;

/** One side pane's lines, with its change blocks and tracked positions. */
final class SideLineInfo extends LineTable {
    final int[] posToCompactIndex;
    final int[] compactToLineIndex;
    final IntMultiMap changeBlocks;
    final Side side;
    final List changes;
    final LinePositions positionFinder;

    SideLineInfo(LineType[] lineTypes, int[] modelLineNumbers, int[] contentToSync, int[] syncToContent, String[] lines,
                 Object[] metadata, IntMultiMap changeBlocks, boolean editable, Side side, List changes,
                 LinePositions positions, SyncData syncData) {
        super(lineTypes, modelLineNumbers, lines, metadata, syncData, editable);
        // The names switch here: syncToContent is stored as posToCompactIndex and contentToSync as
        // compactToLineIndex.
        posToCompactIndex = syncToContent;
        compactToLineIndex = contentToSync;
        this.changeBlocks = changeBlocks;
        this.side = side;
        this.changes = changes;
        positionFinder = positions;
    }
}
