/*
 * Holds the full outcome of comparing two text contents: the source comparison, sync data, change
 * lists, per-side line info and positions, the combined ChangeMap and optional conflict contents
 * per side. The constructor derives per-side SidePositions from the sync data and binds each
 * conflict content to this instance. applyInnerChange and applyLineChange first turn a line index,
 * compact or absolute, into a LinePosition with findPosition. They then translate that position
 * through syncData into other line spaces and move it forward over unmapped rows before handing it
 * to a LinePositions finder. All state is final and set once, so every getter just picks the left
 * or right member.
 */
package nortania;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TextMergeResult implements Contents {
  final ContentComparison comparison;
  final DiffContents diffContents;

  @NotNull final ResolverInfo resolverInfo;
  final SyncData syncData;

  @NotNull final ChangeSet changes;
  @NotNull private final DiffStatistics statistics;

  private final boolean ignoreWhitespace;
  private final boolean ignoreCase;
  @Nullable private final String eolName;
  @Nullable private final String modeName;
  @Nullable private final String extraNote;

  @NotNull final SideLineInfo leftLineInfo;
  @NotNull final SideLineInfo rightLineInfo;

  @NotNull private final SidePositions leftPositions;
  @NotNull private final SidePositions rightPositions;

  @NotNull private final List leftChanges;
  @NotNull private final List rightChanges;

  @NotNull final ChangeMap lineChanges;
  /**
   * Version number, used only in toString in this class.
   */
  final int version;

  @Nullable final SideContents leftContents;
  @Nullable final SideContents rightContents;

  @NotNull final Object identity;

  @NotNull final LineVisibility visibility;
  @NotNull final ModelState state;

  TextMergeResult(@NotNull ContentComparison comparison,
                  @NotNull DiffContents diffContents,
                  @NotNull ResolverInfo resolverInfo,
                  @NotNull DiffStatistics statistics,
                  @NotNull SyncData syncData,
                  @NotNull ChangeSet changes,
                  int version,
                  @NotNull Object identity,
                  boolean isIgnoreWhitespace,
                  boolean isIgnoreCase,
                  boolean unparseable,
                  @Nullable String eolName,
                  @Nullable String modeName,
                  @Nullable String extraNote,
                  @NotNull List leftChanges,
                  @NotNull List rightChanges,
                  @NotNull SideLineInfo leftLineInfo,
                  @NotNull SideLineInfo rightLineInfo,
                  @NotNull ChangeMap lineChanges,
                  @Nullable SideContents leftContents,
                  @Nullable SideContents rightContents,
                  @NotNull LineVisibility visibility,
                  @NotNull ModelState state) {
    this.comparison = comparison;
    this.diffContents = diffContents;
    this.resolverInfo = resolverInfo;
    this.statistics = statistics;
    this.syncData = syncData;
    this.changes = changes;
    this.version = version;
    this.identity = identity;
    ignoreWhitespace = isIgnoreWhitespace;
    ignoreCase = isIgnoreCase;
    this.eolName = eolName;
    this.modeName = modeName;
    this.extraNote = extraNote;
    this.leftLineInfo = leftLineInfo;
    this.rightLineInfo = rightLineInfo;

    // Positions are computed from syncData at construction time, so they stay tied to the sync
    // data passed in even if that object is used elsewhere.
    leftPositions = SidePositions.create(syncData, Side.LEFT);
    rightPositions = SidePositions.create(syncData, Side.RIGHT);

    this.leftChanges = leftChanges;
    this.rightChanges = rightChanges;
    this.lineChanges = lineChanges;

    // bind receives this object while visibility and state are still unassigned, so both read as
    // null if accessed during binding. Null contents stay null, and getConflict then returns null
    // for that side.
    this.leftContents = leftContents != null ? leftContents.bind(this) : null;
    this.rightContents = rightContents != null ? rightContents.bind(this) : null;
    this.visibility = visibility;
    this.state = state;
  }

  @Override
  public String toString() {
    return comparison + " (version=" + version + ")";
  }

  @Override
  @NotNull
  public SideLineInfo getLineInfo(@NotNull Side side) {
    // Any side whose isLeft() is false gets the right-hand member; getPositions, getChanges and
    // getConflict follow the same rule.
    return side.isLeft() ? leftLineInfo : rightLineInfo;
  }


  @Override
  @NotNull
  public SidePositions getPositions(@NotNull Side side) {
    return side.isLeft() ? leftPositions : rightPositions;
  }

  @NotNull
  @Override
  public ChangeMap getLineChanges() {
    return lineChanges;
  }

  @Override
  @NotNull
  public List getChanges(boolean isLeft) {
    return isLeft ? leftChanges : rightChanges;
  }

  @Override
  public void appendDescription(StringBuilder builder) {
    // Appends nothing when all three parts are null. Otherwise present parts are joined with ", "
    // inside parentheses; for example, eolName A, modeName null and extraNote B give " (EOL: A,
    // B)".
    if (eolName == null && modeName == null && extraNote == null) return;

    builder.append(" (");
    if (eolName != null) {
      builder.append("EOL: ").append(eolName);
    }
    if (modeName != null) {
      if (eolName != null) {
        builder.append(", ");
      }
      builder.append("Mode: ").append(modeName);
    }
    if (extraNote != null) {
      if (eolName != null || modeName != null) {
        builder.append(", ");
      }
      builder.append(extraNote);
    }
    builder.append(")");
  }

  @Override
  public void applyInnerChange(@NotNull Side side, InnerLocation inner, int compactLine, boolean isAbsolute) {
    SideLineInfo info = side.isLeft() ? leftLineInfo : rightLineInfo;
    // A relative index must be below the side's line count, while an absolute one is bounded by
    // the length of posToCompactIndex. Any other index, including a negative one, ends in the
    // ConsistencyException below, which records all the values involved.
    if (!isAbsolute && compactLine >= 0 && compactLine < info.getLineCount()
        || isAbsolute && compactLine >= 0 && compactLine < info.posToCompactIndex.length) {
      // The position is located once, then applied to the given side's pane and to the opposite
      // side, in that order.
      LinePosition position = findPosition(inner, compactLine, isAbsolute, info.posToCompactIndex, info.compactToLineIndex, info.positionFinder);
      applyToPane(inner, position, side);
      applyOtherSide(inner, position, side);
      return;
    }
    throw new ConsistencyException("out-of-bounds.2;isLeft=" + side + ";line=" + compactLine + ";isAbsolute=" + isAbsolute + ";lineCount=" + info.getLineCount() + ";posToCompactIndex.length=" + info.posToCompactIndex.length);
  }

  @Override
  public void applyLineChange(InnerLocation inner, int compactLine, boolean isAbsolute) {
    // Same bounds rule as applyInnerChange, but against lineChanges and enforced through
    // Assert.check instead of a descriptive exception.
    Assert.check(!isAbsolute && compactLine >= 0 && compactLine < lineChanges.getLineCount()
                        || isAbsolute && compactLine >= 0 && compactLine < lineChanges.rightIndices.length);

    // The combined table's rightIndices serve as the position-to-compact map and its leftIndices
    // as the compact-to-line map. The result is then applied to both sides through the base line.
    LinePosition position = findPosition(inner, compactLine, isAbsolute, lineChanges.rightIndices, lineChanges.leftIndices, lineChanges.positionFinder);
    applySide(inner, position, Side.LEFT);
    applySide(inner, position, Side.RIGHT);
  }



  /**
   * Turns a compact or absolute index into a LinePosition. posLine is looked up through
   * posToCompactIndex only in absolute mode; otherwise the index itself is used.
   */
  private LinePosition findPosition(InnerLocation inner, int compactLine, boolean isAbsolute, int[] posToCompactIndex, int[] compactToAIndex, LinePositions posHandler) {
    int posLine = isAbsolute ? posToCompactIndex[compactLine] : compactLine;

    // walk back to the nearest line that has a mapping, counting the skipped lines
    int aLine = 0;
    int count = 0;
    // In absolute mode the index itself becomes aLine, so the loop stops at once with count 0. In
    // relative mode it walks down past negative entries; for example, compactToAIndex [4, -1, -1]
    // at index 2 yields aLine 4 and count 2.
    for (int i = compactLine; i >= 0; i--) {
      aLine = isAbsolute ? compactLine : compactToAIndex[i];
      if (aLine >= 0) break;
      count++;
    }
    // Fails when every entry from the index down to 0 is negative, since no mapped line exists to
    // anchor the position.
    Assert.check(aLine >= 0);
    return posHandler.locate(inner, posLine, aLine, count);
  }

  /**
   * The side only affects the syncData translation. The index arrays and the finder always come
   * from the combined lineChanges table.
   */
  private void applyToPane(InnerLocation inner, LinePosition position, @NotNull Side side) {
    int posLine = syncData.toSideLine(position.posLine, side);
    Assert.check(posLine >= 0);

    int posCompactLine = syncData.toCompactLine(posLine, true);
    Assert.check(posCompactLine >= 0);

    int aCompactLine = lineChanges.rightIndices[posCompactLine];

    int twoSideCount = position.count;
    int rangeCount = 0;

    // Moves forward over following rows whose leftIndices entry is -1, taking at most
    // position.count steps and never past the last index. For example, leftIndices [0, -1, -1, 3]
    // from row 0 with count 1 stops at row 1 with rangeCount 1.
    while (aCompactLine < lineChanges.leftIndices.length - 1 && twoSideCount > 0 && lineChanges.leftIndices[aCompactLine + 1] == -1) {
      aCompactLine++;
      twoSideCount--;
      rangeCount++;
    }

    lineChanges.positionFinder.locate(inner, aCompactLine, posCompactLine, rangeCount);
  }

  /**
   * Translates the position's line to the base line before applying it to the given side.
   */
  private void applySide(InnerLocation inner, LinePosition position, @NotNull Side side) {
    applyToCompact(inner, position, syncData.toBaseLine(position.posLine), side);
  }

  /**
   * Translates the position's line into the given side's lines but applies it to the opposite
   * side's line info.
   */
  private void applyOtherSide(InnerLocation inner, LinePosition position, @NotNull Side side) {
    applyToCompact(inner, position, syncData.toSideLine(position.posLine, side), side.opposite());
  }

  private void applyToCompact(InnerLocation inner, LinePosition position, int posLine, @NotNull Side side) {
    Assert.check(posLine >= 0);

    SideLineInfo info = side.isLeft() ? leftLineInfo : rightLineInfo;
    // The target side's bias decides how the side line is rounded to a compact line, and the
    // result must be non-negative.
    int posCompactLine = syncData.toSideCompactLine(posLine, side, side.bias());
    Assert.check(posCompactLine >= 0);

    int aCompactLine = info.posToCompactIndex[posCompactLine];

    int twoSideCount = position.count;
    int rangeCount = 0;

    // Same bounded forward walk as applyToPane, but over the target side's own compactToLineIndex,
    // so the range stops at that side's next mapped line.
    while (aCompactLine < info.compactToLineIndex.length - 1 && twoSideCount > 0 && info.compactToLineIndex[aCompactLine + 1] == -1) {
      aCompactLine++;
      twoSideCount--;
      rangeCount++;
    }

    info.positionFinder.locate(inner, aCompactLine, posCompactLine, rangeCount);
  }

  @Override
  @Nullable
  public SideContents getConflict(@NotNull Side side) {
    return side.isLeft() ? leftContents : rightContents;
  }

  @Override
  public boolean isIgnoringWhitespace() {
    // Reports true when either whitespace or case is ignored, so callers cannot tell the two apart
    // through this method.
    return ignoreWhitespace || ignoreCase;
  }

  @Override
  public boolean isReadOnly() {
    // Read-only exactly when the comparison was built with ignoreEol set; the two editable flags
    // are not consulted.
    return comparison.ignoreEol;
  }

  public ContentComparison getComparison() {
    return comparison;
  }
}
