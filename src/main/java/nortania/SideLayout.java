/*
 * A plain holder whose constructor stores every argument as given, arrays included, so the code
 * that builds a layout and every reader share the same arrays. lineCount is stored apart from the
 * array lengths and is not compared with them.
 */
package nortania;

import java.util.BitSet;

import org.jetbrains.annotations.Nullable;

/** The pane lines laid out from one view, with the maps between view rows, side lines and pane lines. */
final class SideLayout {
    final int lineCount;
    final LineType[] lineTypes;
    final int[] modelLineNumbers;
    /**
     * SideLineInfo receives arrays under these parameter names and stores them as
     * compactToLineIndex and posToCompactIndex.
     */
    final int[] contentToSync;
    final int[] syncToContent;
    final String[] lines;
    final Object[] metadata;
    /**
     * May be null, unlike the other arrays, so readers must check before indexing.
     */
    @Nullable final int[] leftToContent;
    @Nullable final int[] rightToContent;
    final BitSet visibleFragments;
    final LinePositions positions;

    SideLayout(int lineCount, LineType[] lineTypes, int[] modelLineNumbers, int[] contentToSync, int[] syncToContent,
               String[] lines, Object[] metadata, @Nullable int[] leftToContent, @Nullable int[] rightToContent,
               BitSet visibleFragments, LinePositions positions) {
        this.lineCount = lineCount;
        this.lineTypes = lineTypes;
        this.modelLineNumbers = modelLineNumbers;
        this.contentToSync = contentToSync;
        this.syncToContent = syncToContent;
        this.lines = lines;
        this.metadata = metadata;
        this.leftToContent = leftToContent;
        this.rightToContent = rightToContent;
        this.visibleFragments = visibleFragments;
        this.positions = positions;
    }
}
