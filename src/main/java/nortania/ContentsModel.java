/*
 * Keeps the current two-sided comparison result and rebuilds it when settings, line visibility or
 * the compared files change. Methods checked with checkBackgroundAccess take a snapshot of state
 * and contents under the lock, run the diff without the lock, and then install the result through
 * setContents. setContents drops a result whose source contents has been replaced in the meantime.
 * The pipeline runs in order: computeTextSides produces diff blocks and resolver info, SyncData
 * aligns the sides, buildSideLayout turns each view into display lines with hidden runs collapsed,
 * and the change-block builders map diff blocks onto those lines. Methods checked with checkAccess
 * only rebuild layouts from the existing sync data.
 */
package nortania;

import com.syntevo.q.core.prop.BooleanProperty;
import com.syntevo.q.core.prop.IntProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ContentsModel {

  /**
   * Global whitespace setting shared by every instance. adjustFilter reads it, and readContent
   * reads it only when not merging.
   */
  private static final IntProperty ignoreWhitespaceOption = new IgnoreWhitespaceProperty();
  /**
   * Global setting read by computeTextDiff. When it is false, a trailing-newline flag on either
   * side makes the diff be skipped.
   */
  private static final BooleanProperty moveDetectionOption = new MoveDetectionProperty();
  protected static final LogChannel log = LogChannels
      .get("sc.changesview.model");
  /**
   * Static and non-final, so it applies to all instances. It enables the visibility assertions in
   * createChangeSideBlocks.
   */
  private static boolean debugChecks = true;

  @NotNull private final Resolver resolver;
  @NotNull private final SettingsProvider settingsProvider;
  @NotNull private final ThreadChecker threadChecker;

  /**
   * Guards state, contents and contentsHistory. setContents asserts that the caller holds it.
   */
  private final Object lock = new Object();
  /**
   * Holds up to five previously installed contents, oldest first. setContents appends to it and
   * trims it.
   */
  private final List contentsHistory = new LinkedList<>();
  @NotNull
  private ModelState state;
  @Nullable
  private TextMergeResult contents; // changed only through setContents, which also records contentsHistory

  @Nullable
  public static TextFilter adjustFilter(@Nullable TextFilter filter) {
    return TextFilter.adjust(filter, ignoreWhitespaceOption.getValue());
  }

  /**
   * Reads both files and creates the content comparison for them.
   */
  public static ContentComparison createComparison(
      @NotNull TextReader reader,
      @NotNull TextFile leftFile,
      @NotNull TextFile rightFile,
      @Nullable FileKey leftKey,
      @Nullable FileKey rightKey,
      @Nullable TextFilter leftFilter,
      @Nullable TextFilter rightFilter,
      @Nullable LineEnding leftEol,
      @Nullable LineEnding rightEol,
      @Nullable LineEnding leftParentEol,
      @Nullable LineEnding rightParentEol,
      boolean leftEditable,
      boolean rightEditable,
      @NotNull AbortSignal abortSignal,
      @NotNull FileContentsFactory builder,
      boolean merge) throws CancelledException {
    // Each side is read independently. readContentSafe turns an IOException into placeholder text,
    // so a failed side still yields a comparison; cancellation still propagates.
    TextContent left = readContentSafe(reader, leftFile, leftFilter, leftEol, abortSignal, merge);
    TextContent right = readContentSafe(reader, rightFile, rightFilter, rightEol, abortSignal, merge);
    // The factory returns Object, and the cast relies on it producing a ContentComparison.
    return (ContentComparison) buildFileContents(leftKey, rightKey, leftEol, rightEol, leftParentEol, rightParentEol, leftEditable, rightEditable, builder, merge, left, right);
  }

  /**
   * Checks that side blocks tile both sides without gaps or overlaps: each block must start where
   * the previous one ended on both sides and must span at least one line on some side. For
   * example, (left 0-3, right 0-2) followed by (left 3-3, right 2-4) passes, but a second block
   * starting at left 4 fails. The method returns normally when every block passes; the first
   * failing block raises ContinuityAssertionException with a dump.
   */
  public static void throwBlockMismatch(
      List blocks,
      @Nullable Function leftIndexToString,
      @Nullable Function rightIndexToString,
      @Nullable Supplier state) {
    int expectedLeftFrom = 0;
    int expectedRightFrom = 0;
    for (SideChangeBlock block : (List<SideChangeBlock>) blocks) {
      int leftFrom = block.getLeftFrom();
      int leftTo = block.getLeftTo();
      int rightFrom = block.getRightFrom();
      int rightTo = block.getRightTo();
      // A block with zero lines on both sides fails here, because each side test needs the block
      // to be non-empty on at least one side.
      if (leftFrom == expectedLeftFrom && (leftTo > leftFrom || leftTo == leftFrom && rightTo > rightFrom)) {
        if (rightFrom == expectedRightFrom && (rightTo > rightFrom || rightTo == rightFrom && leftTo > leftFrom)) {
          expectedLeftFrom = leftTo;
          expectedRightFrom = rightTo;
          continue;
        }
      }
      // Only the first failing block is reported, because the throw at the end leaves the loop.
      StringBuilder sb = new StringBuilder();
      sb.append("\nBLOCKS");
      for (SideChangeBlock otherBlock : (List<SideChangeBlock>) blocks) {
        sb.append("\n ");
        // The offending block is marked with "!" in the listing of all blocks.
        if (otherBlock == block) {
          sb.append("!");
        }
        sb.append("leftFrom=").append(otherBlock.getLeftFrom());
        sb.append(";leftTo=").append(otherBlock.getLeftTo());
        sb.append(";rightFrom=").append(otherBlock.getRightFrom());
        sb.append(";rightTo=").append(otherBlock.getRightTo());
        sb.append(";type=").append(otherBlock.getType());
      }
      // Line text and configuration are dumped only when all three callbacks are supplied.
      if (leftIndexToString != null && rightIndexToString != null && state != null) {
        sb.append("\nLINES");
        // The list cannot be empty here, because a block from it is being processed. The last
        // block's ends give the line counts.
        SideChangeBlock lastBlock = (SideChangeBlock) blocks.getLast();
        int maxLeft = lastBlock.getLeftTo();
        int maxRight = lastBlock.getRightTo();
        int firstLeft = Math.max(0, leftFrom - 1);
        int lastLeft = Math.min(maxLeft, leftTo + 1);
        int firstRight = Math.max(0, rightFrom - 1);
        int lastRight = Math.min(maxRight, rightTo + 1);
        for (int i = firstLeft; i < lastLeft; ++i) {
          sb.append("\n");
          sb.append("  left ").append(i).append((String) leftIndexToString.apply(i));
        }
        for (int i = firstRight; i < lastRight; ++i) {
          sb.append("\n");
          sb.append("  right ").append(i).append((String) rightIndexToString.apply(i));
        }
        sb.append("\nCONFIGURATION\n");
        sb.append((String)state.get());
      }
      throw new ContinuityAssertionException(sb.toString());
    }
  }

  /**
   * Returns null, meaning no diff blocks, in three cases: a side has mixed line breaks, the two
   * sides differ in their trailing-newline flag, or move detection is off and either side has that
   * flag. Otherwise it diffs the line hashes with the substitution rules of diffStrength. The
   * signal is polled throughout and can throw DiffCancelledException.
   */
  @Nullable
  protected static RawDiff computeTextDiff(
      @NotNull TextContent left,
      @NotNull TextContent right,
      @NotNull TextMode textMode,
      @NotNull DiffStrength diffStrength,
      @NotNull CancelCheck signal) throws DiffCancelledException {
    if (!left.hasMixedBreaks() && !right.hasMixedBreaks()) {
      if (!moveDetectionOption.getValue() && (left.isTrailingNewline() || right.isTrailingNewline())) {
        return null;
      }
      if (left.isTrailingNewline() != right.isTrailingNewline()) {
        return null;
      }
      LineHashes leftHashes = left.getLines();
      LineHashes rightHashes = right.getLines();
      HashedSequences hashedSequences = new HashedSequences(leftHashes, rightHashes);
      Substitutions hashedSubstitutions = diffStrength.getSubstitutions();
      SubstitutionBounds substitutionBounds = diffStrength.getSubstitutionBounds();
      // The substitution limit from diffStrength bounds the work the differ does.
      SequenceDiffer differ = new SequenceDiffer(hashedSequences, hashedSubstitutions, signal, substitutionBounds.getLimit());
      return DiffBuilder.build(leftHashes, rightHashes, textMode, differ.computeEqualities(), diffStrength, true, signal);
    }
    return null;
  }

  /**
   * The initial state uses TextMode.None, enabled false, the default visibility mode and context
   * shown. Diff strength and the resolve flag are read once from settings here. No contents exist
   * until an update installs some.
   */
  protected ContentsModel(
      @NotNull List changes, @NotNull Resolver resolver, @NotNull SettingsProvider settingsProvider, @NotNull ThreadChecker threadChecker) {
    this.resolver = resolver;
    this.settingsProvider = settingsProvider;
    this.threadChecker = threadChecker;
    state = new ModelState(changes, settingsProvider.getDiffStrength(), TextMode.None, false, VisibilityMode.DEFAULT, true, settingsProvider.getResolveSettings().isEnabled());
  }

  @Nullable
  protected SideContents createSideContents(@NotNull Side side, @NotNull ContentComparison comparison) {
    return null;
  }

  public final boolean isEnabled() {
    threadChecker.checkAccess();
    synchronized (lock) {
      return state.enabled;
    }
  }

  /**
   * Reuses the existing sync data and diff and rebuilds only the layouts. The visibility is
   * created fresh for the new flag rather than derived from contents.visibility, so adjustments
   * made through applyChange are not carried over.
   */
  public final void setEnabled(boolean enabled) {
    threadChecker.checkAccess();
    synchronized (lock) {
      if (state.enabled == enabled) {
        return;
      }
      // State is replaced even when no contents exist, so a later computation picks up the flag.
      state = new ModelState(state.changes, state.diffStrength, state.textMode, enabled, state.visibilityMode, state.showContext, state.resolveEnabled);
      if (contents == null) {
        return;
      }
      LineVisibility contentsState = computeContentsState(contents, state);
      TextMergeResult recomputedContents = buildContents(contents.syncData, contents.comparison, contents.changes, contents.diffContents, contents.resolverInfo, contents, contents.version, contents.identity, contents.leftContents, contents.rightContents, contentsState, state);
      // Passing the current contents as the old value guarantees that setContents accepts the
      // result.
      setContents(recomputedContents, contents);
    }
  }

  public void clearContents() {
    log.info("Clearing contents");
    threadChecker.checkAccess();
    synchronized (lock) {
      // Passing null as the old contents means the clear is never skipped. The current contents
      // moves into the history.
      setContents(null, null);
    }
  }

  @Nullable
  public Contents getContents() {
    threadChecker.checkAccess();
    synchronized (lock) {
      return contents;
    }
  }

  @NotNull
  public TextMode getTextMode() {
    threadChecker.checkAccess();
    synchronized (lock) {
      return state.textMode;
    }
  }

  /**
   * Applies a visibility change at a left/right line pair and rebuilds the layouts from the
   * existing sync data. Returns false, with no effect, unless the caller passes the very object
   * currently held.
   */
  public boolean applyChange(@NotNull Contents contents, VisibilityChange change, int leftLine, int rightLine) {
    threadChecker.checkAccess();
    synchronized (lock) {
      // The check is by identity. A Contents fetched before a later update is stale and is
      // rejected.
      if (this.contents == null || this.contents != contents) {
        return false;
      }
      LineVisibility newContentsState = this.contents.visibility.withChange(leftLine, rightLine, change);
      TextMergeResult recomputedContents = buildContents(
        this.contents.syncData,
        this.contents.comparison,
        this.contents.changes,
        this.contents.diffContents,
        this.contents.resolverInfo,
        this.contents,
        this.contents.version,
        this.contents.identity,
        this.contents.leftContents,
        this.contents.rightContents,
        newContentsState,
        state);
      setContents(recomputedContents, this.contents);
      return true;
    }
  }

  /**
   * Settings are read again here, so a changed diff strength or resolve flag triggers a recompute
   * even when textMode is unchanged. It returns false when nothing differs or when there are no
   * contents; state is still updated in the second case. The diff runs outside the lock, and
   * setContents discards the result if another update replaced the contents meanwhile. This
   * recompute cannot be cancelled, because it runs with AbortSignal.NONE.
   */
  public final boolean setTextMode(@NotNull TextMode textMode) throws CancelledException {
    threadChecker.checkBackgroundAccess();
    ModelState newState;
    TextMergeResult originalContents;
    synchronized (lock) {
      DiffStrength diffStrengthFromSettings = settingsProvider.getDiffStrength();
      boolean resolveEnabled = settingsProvider.getResolveSettings().isEnabled();
      if (diffStrengthFromSettings.equals(state.diffStrength) && textMode == state.textMode && resolveEnabled == state.resolveEnabled) {
        return false;
      }
      newState = new ModelState(state.changes, diffStrengthFromSettings, textMode, state.enabled, state.visibilityMode, state.showContext, resolveEnabled);
      state = newState;
      originalContents = contents;
      if (originalContents == null) {
        return false;
      }
    }
    // The version is kept from the original contents. A new identity object is made for each
    // computation and is passed on to the resolver.
    TextMergeResult newContents = computeContents(originalContents.getComparison(), originalContents.changes, newState, originalContents, originalContents.version, new Object(), newState.textMode, newState.diffStrength, null, AbortSignal.NONE);
    synchronized (lock) {
      setContents(newContents, originalContents);
    }
    return true;
  }

  /**
   * A null reader clears the contents and reports whether anything was there before. Otherwise
   * state is refreshed from settings and the reader runs outside the lock. The method returns
   * false without change when the new comparison matches the old one in identity, file state,
   * ignoreEol, diff strength and resolve flag, unless forceUpdate is set. A null comparison
   * installs null contents. A computed result starts at version 0.
   */
  protected final boolean updateFromReader(
      @Nullable ContentReader reader,
      @NotNull ChangeSet changes,
      @Nullable TextMode textModeFromSettings,
      boolean allowCancel,
      boolean forceUpdate,
      @NotNull AbortSignal abortSignal) throws CancelledException {
    threadChecker.checkBackgroundAccess();
    TextMergeResult originalContents;
    ModelState currentState;
    synchronized (lock) {
      originalContents = contents;
      if (reader == null) {
        boolean changed = contents != null;
        setContents(null, null);
        return changed;
      }
      if (textModeFromSettings == null) {
        // A null textModeFromSettings keeps the current text mode.
        textModeFromSettings = state.textMode;
      }
      state = new ModelState(state.changes, settingsProvider.getDiffStrength(), textModeFromSettings, state.enabled, state.visibilityMode, state.showContext, settingsProvider.getResolveSettings().isEnabled());
      currentState = state;
    }
    // Reading may be slow or cancellable, so it happens without holding the lock.
    ContentComparison newComparison = reader.read(allowCancel);
    ContentComparison oldComparison = originalContents != null ? originalContents.getComparison() : null;
    if (oldComparison != null && newComparison != null && sameContentsState(newComparison, oldComparison) && newComparison.ignoreEol == oldComparison.ignoreEol && DiffStrength.isSame(originalContents.state.diffStrength, state.diffStrength) && originalContents.state.resolveEnabled == state.resolveEnabled && !forceUpdate) {
      return false;
    }
    // Checked again because the reader ran in between. Computation below must also stay on a
    // background thread.
    threadChecker.checkBackgroundAccess();
    TextMergeResult newContents = null;
    if (newComparison != null) {
      newContents = computeContents(newComparison, changes, currentState, originalContents, 0, new Object(), textModeFromSettings, state.diffStrength, null, abortSignal);
    }
    log.info("Updating contents to " + newContents);
    synchronized (lock) {
      setContents(newContents, originalContents);
    }
    return true;
  }

  /**
   * Has the same contract as updateFromReader, to which the source is handed as a reader. An
   * IOException escaping from that call is rethrown wrapped in InternalException.
   */
  protected final boolean updateFromSource(
      @Nullable ContentSource source,
      @NotNull ChangeSet changes,
      @Nullable TextMode textModeFromSettings,
      boolean allowCancel,
      boolean forceUpdate,
      @NotNull AbortSignal abortSignal) throws CancelledException {
    try {
      // lets the compiler accept the catch below; an IOException may still arrive undeclared
      if (false) {
        throw (IOException) null;
      }
      return updateFromReader(source, changes, textModeFromSettings, allowCancel, forceUpdate, abortSignal);
    } catch (IOException e) {
      throw new InternalException(e);
    }
  }

  /**
   * Runs the full pipeline for one comparison: diff and resolver, tokenizing, per-line contexts,
   * sync data, side contents, visibility, then layouts through buildContents. It must run on a
   * background thread. Any runtime failure except ComputeException is wrapped with the state in
   * the message.
   */
  private TextMergeResult computeContents(
      @NotNull ContentComparison comparison,
      @NotNull ChangeSet changes,
      @NotNull ModelState state,
      @Nullable TextMergeResult original,
      int version,
      @NotNull Object identity,
      @NotNull TextMode textModeFromSettings,
      @NotNull DiffStrength diffStrengthFromSettings,
      @Nullable DiffTransformer contentsStateUpdater,
      @NotNull AbortSignal abortSignal) throws CancelledException {
    threadChecker.checkBackgroundAccess();
    DiffData diffData = computeTextSides(comparison, resolver, textModeFromSettings, diffStrengthFromSettings, state.resolveEnabled, identity, abortSignal);
    LineHashes leftHashes = comparison.getLeft().getLines();
    LineHashes rightHashes = comparison.getRight().getLines();
    try {
      // Tokens follow the text mode and feed SyncData alongside the raw line hashes.
      Token[][] effectiveLeftHashes = Tokenizer.tokenize(leftHashes, textModeFromSettings);
      Token[][] effectiveRightHashes = Tokenizer.tokenize(rightHashes, textModeFromSettings);
      List diffResults = diffData.getDiffContents().getBlocks();
      int leftCount = leftHashes.getCount();
      int rightCount = rightHashes.getCount();
      // The arrays are indexed by line number. Entries the contexts do not fill stay null, and all
      // of them stay null when the diff was skipped and contexts is null.
      List[] leftContext = newListArray(leftCount);
      List[] rightContext = newListArray(rightCount);
      LineContexts contexts = diffData.getContexts();
      if (contexts != null) {
        contexts.distribute((i, c) -> leftContext[i] = c, (i, c) -> rightContext[i] = c, leftCount, rightCount);
      }
      // The change set is dropped when a side that has changes has no existing source.
      ChangeSet changeData = filterBlocks(changes, comparison);
      DiffContents diffContents = diffData.getDiffContents();
      SyncData syncData = SyncData.create(leftHashes, rightHashes, effectiveLeftHashes, effectiveRightHashes, diffResults, leftContext, rightContext, textModeFromSettings, changeData);
      // The sync data must reproduce each side's original lines exactly. Otherwise the later index
      // maps would be meaningless.
      Assert.check(LineHashes.of(syncData.getLines(Side.LEFT)).equals(leftHashes));
      Assert.check(LineHashes.of(syncData.getLines(Side.RIGHT)).equals(rightHashes));
      SideContents leftContents = getSideContents(comparison, Side.LEFT);
      SideContents rightContents = getSideContents(comparison, Side.RIGHT);
      // Visibility is always created fresh from the diff here. The optional updater can then
      // adjust it using the new sync data.
      LineVisibility contentsState = LineVisibility.create(syncData, diffResults, state.enabled, state.visibilityMode);
      if (contentsStateUpdater != null) {
        contentsState = contentsStateUpdater.update(syncData, contentsState);
      }
      return buildContents(syncData, comparison, changeData, diffContents, diffData.getResolverInfo(), original, version, identity, leftContents, rightContents, contentsState, state);
    } catch (ComputeException e) {
      throw e;
    } catch (RuntimeException e) {
      log.error("Failure for " + comparison);
      throw createComputeException("computeContents", comparison.getLeft().getLines(), comparison.getRight().getLines(), state, e);
    }
  }

  /**
   * The caller must hold the lock. oldContents is the contents the new value was computed from. If
   * it is non-null and no longer current, the update is skipped with a warning, so a slow
   * computation cannot overwrite a newer one. A null oldContents is always accepted.
   */
  private void setContents(@Nullable TextMergeResult contents, @Nullable TextMergeResult oldContents) {
    Assert.check(Thread.holdsLock(lock));
    if (log.isDebugEnabled()) {
      // For debugging this logs up to five caller frames, after dropping this method's own frame,
      // as Class.method:line.
      List<StackTraceElement> stackElements = Arrays.asList(new Exception().getStackTrace());
      if (stackElements.size() > 1) {
        stackElements = stackElements.subList(1, stackElements.size());
      }
      if (stackElements.size() > 5) {
        stackElements = stackElements.subList(0, 5);
      }
      log.debug("Setting contents " + contents + " [" + stackElements.stream().map(elt -> {
        String className = elt.getClassName();
        return className.substring(className.lastIndexOf(".") + 1) + "." + elt.getMethodName() + ":" + elt.getLineNumber();
      }).collect(Collectors.joining(",")) + "]");
    }
    if (oldContents != null && oldContents != this.contents) {
      log.warn("Skipping update of obsolete contents " + oldContents + ", current contents: " + this.contents);
      return;
    }
    if (this.contents != null) {
      contentsHistory.add(this.contents);
    }
    // Trims from the oldest end so that at most five earlier contents are kept.
    while (contentsHistory.size() > 5) {
      contentsHistory.removeFirst();
    }
    this.contents = contents;
  }

  @Nullable
  private SideContents getSideContents(ContentComparison comparison, @NotNull Side side) {
    if (side.isLeft() && !comparison.leftEditable || side.isRight() && !comparison.rightEditable) {
      return null;
    }
    if (!(side.isLeft() ? comparison.leftSource : comparison.rightSource).exists()) {
      return null;
    }
    return createSideContents(side, comparison);
  }

  /**
   * Picks a line-separator writer for each side from its own line ending. When a side has no line
   * break, either empty or a single line without one, and has no writer, it falls back first to
   * the parent ending and then to the other side's writer. For example, an empty left with a null
   * writer and no parent ending borrows the right writer. Both writers must exist for either side
   * to be editable.
   */
  private static Object buildFileContents(
      @Nullable FileKey leftKey,
      @Nullable FileKey rightKey,
      @Nullable LineEnding leftOverride,
      @Nullable LineEnding rightOverride,
      @Nullable LineEnding leftParentEol,
      @Nullable LineEnding rightParentEol,
      boolean leftEditable,
      boolean rightEditable,
      @NotNull FileContentsFactory builder,
      boolean merge,
      TextContent leftContents,
      TextContent rightContents) {
    LineEnding leftEol = leftContents.lineEnding;
    LineEnding rightEol = rightContents.lineEnding;
    ContentFilter leftEolWriter = leftEol.supplyLineSeparatorWriter();
    ContentFilter rightEolWriter = rightEol.supplyLineSeparatorWriter();
    if (hasNoLineBreak(leftContents)) {
      if (leftEolWriter == null && leftParentEol != null) {
        leftEolWriter = leftParentEol.supplyLineSeparatorWriter();
      }
      if (leftEolWriter == null && rightEolWriter != null) {
        leftEolWriter = rightEolWriter;
      }
    }
    // The right side is handled after the left side, so it can borrow a writer the left side just
    // took from leftParentEol.
    if (hasNoLineBreak(rightContents)) {
      if (rightEolWriter == null && rightParentEol != null) {
        rightEolWriter = rightParentEol.supplyLineSeparatorWriter();
      }
      if (rightEolWriter == null && leftEolWriter != null) {
        rightEolWriter = leftEolWriter;
      }
    }
    // Editability requires both writers, no mixed breaks on that side, and the caller's
    // permission.
    boolean hasWriters = leftEolWriter != null && rightEolWriter != null;
    String saveIssue = null;
    // Mixed endings on either side produce a save-issue message for the whole comparison.
    if (leftEol == LineEnding.MIXED || rightEol == LineEnding.MIXED) {
      saveIssue = "Not editable because of mixed line-endings.";
    }
    // The editor's line ending prefers the explicit override over the detected ending.
    LineEnding leftEditorEol = leftOverride != null ? leftOverride : leftEol;
    LineEnding rightEditorEol = rightOverride != null ? rightOverride : rightEol;
    return builder.createFileContents(
      leftContents,
      rightContents,
      !leftContents.hasMixedBreaks() && hasWriters && leftEditable,
      !rightContents.hasMixedBreaks() && hasWriters && rightEditable,
      saveIssue,
      leftKey,
      rightKey,
      leftEolWriter,
      rightEolWriter,
      leftEol,
      rightEol,
      leftEditorEol,
      rightEditorEol,
      leftOverride,
      rightOverride,
      merge);
  }

  @NotNull
  private static TextContent readContent(
      @NotNull TextReader reader,
      @NotNull TextFile file,
      @Nullable TextFilter filter,
      @Nullable LineEnding eolOverride,
      @NotNull AbortSignal abortSignal,
      boolean merge)
      throws IOException, CancelledException {
    // Merge reads ignore no whitespace and skip the reader's cache. Other reads use the global
    // whitespace setting and the cached result.
    int ignoreWhitespace = !merge ? ignoreWhitespaceOption.getValue() : 0;
    ReadResult result = ReadResult.read(file, filter, eolOverride, !merge ? reader.readCached(file, filter) : null, false, ignoreWhitespace, abortSignal);
    return new TextContent(result.getLines(), false, result.hasConflicts(), !result.isComplete(), result.getLineEnding(), result.getFilter());
  }

  @NotNull
  private static TextContent readContentSafe(
      @NotNull TextReader reader,
      @NotNull TextFile file,
      @Nullable TextFilter filter,
      @Nullable LineEnding eolOverride,
      @NotNull AbortSignal abortSignal,
      boolean merge) throws CancelledException {
    try {
      return readContent(reader, file, filter, eolOverride, abortSignal, merge);
    } catch (IOException e) {
      // The error is logged and then replaced by readable content, so the view shows the message
      // instead of failing.
      log.error(e.getMessage(), e);
      return createErrorReadResult(e);
    }
  }

  @NotNull
  private static TextContent createErrorReadResult(Exception e) {
    Throwable effective = ExceptionUtil.getRootCause(e);
    return new TextContent(Arrays.asList("Error reading file\n", "\n", "Details: " + effective.getMessage()), false, false, true, LineEnding.DEFAULT, null);
  }

  /**
   * Assembles the final result from sync data, diff blocks and visibility. It builds three
   * layouts: left-only, right-only, and a combined view holding both sides. From them it derives
   * side and combined change blocks, per-line block maps and flags. When the old contents is
   * compatible with the new comparison, line positions are carried over from it. Otherwise it is a
   * full rebuild, and positions start fresh from state.changes.
   */
  @NotNull
  private static TextMergeResult buildContents(
      @NotNull SyncData syncData,
      @NotNull ContentComparison comparison,
      @NotNull ChangeSet changes,
      DiffContents diffContents,
      @NotNull ResolverInfo resInfo,
      @Nullable TextMergeResult oldContents,
      int version,
      @NotNull Object identity,
      @Nullable SideContents leftContents,
      @Nullable SideContents rightContents,
      @NotNull LineVisibility stateProvider,
      @NotNull ModelState state) {
    List diffBlocks = diffContents.getBlocks();
    TextContent leftText = comparison.getLeft();
    TextContent rightText = comparison.getRight();
    boolean fullRebuild = oldContents == null || !oldContents.comparison.isCompatible(comparison);
    SyncView leftView = syncData.getSideView(Side.LEFT);
    SyncView rightView = syncData.getSideView(Side.RIGHT);
    SyncView bothView = syncData.getCombinedView();
    SideLayout leftLayout = buildSideLayout(leftView, stateProvider, fullRebuild ? new LinePositions(state.changes) : oldContents.leftLineInfo.positionFinder, true, false);
    SideLayout rightLayout = buildSideLayout(rightView, stateProvider, fullRebuild ? new LinePositions(state.changes) : oldContents.rightLineInfo.positionFinder, false, true);
    SideLayout bothLayout = buildSideLayout(bothView, stateProvider, fullRebuild ? new LinePositions(state.changes) : oldContents.lineChanges.positionFinder, true, true);
    // In a single-side view each sync fragment is one line of that side. Mapping by fragment and
    // mapping by side line must therefore agree.
    Assert.check(Arrays.equals(leftLayout.syncToContent, leftLayout.leftToContent));
    Assert.check(Arrays.equals(rightLayout.syncToContent, rightLayout.rightToContent));
    List resolverBlocks = resInfo.getBlocks();
    // The state text is produced lazily and is used only if the continuity check fails.
    List unifiedChanges = createChangeSideBlocks(diffBlocks, resolverBlocks, leftLayout, rightLayout, () -> state.toString());
    // The unfiltered lists also contain unchanged blocks. The filtered ones keep only real changes
    // and feed the per-line maps.
    List unifiedActualChanges = (List) unifiedChanges.stream().filter((block) -> ((SideChangeBlock) block).getType() != ChangeType.unchanged).collect(Collectors.toList());
    List changeBlocks = createChangeBlocks(diffBlocks, resolverBlocks, bothLayout);
    List actualChangeBlocks = (List) changeBlocks.stream().filter((block) -> ((CombinedChangeBlock) block).getType() != ChangeType.unchanged).collect(Collectors.toList());
    IntMultiMap leftChangeBlocks = buildBlockMap(unifiedActualChanges, Side.LEFT, leftLayout.lines.length);
    IntMultiMap rightChangeBlocks = buildBlockMap(unifiedActualChanges, Side.RIGHT, rightLayout.lines.length);
    SideLineInfo leftChangeData = new SideLineInfo(
      leftLayout.lineTypes,
      leftLayout.modelLineNumbers,
      Assert.notNull(leftLayout.contentToSync),
      Assert.notNull(leftLayout.syncToContent),
      leftLayout.lines,
      leftLayout.metadata,
      leftChangeBlocks,
      leftContents != null,
      Side.LEFT,
      unifiedChanges,
      Assert.notNull(leftLayout.positions),
      syncData);
    SideLineInfo rightChangeData = new SideLineInfo(
      rightLayout.lineTypes,
      rightLayout.modelLineNumbers,
      Assert.notNull(rightLayout.contentToSync),
      Assert.notNull(rightLayout.syncToContent),
      rightLayout.lines,
      rightLayout.metadata,
      rightChangeBlocks,
      rightContents != null,
      Side.RIGHT,
      unifiedChanges,
      Assert.notNull(rightLayout.positions),
      syncData);
    ChangeMap lineChanges = new ChangeMap(
      bothLayout.lineTypes,
      bothLayout.modelLineNumbers,
      bothLayout.contentToSync,
      bothLayout.syncToContent,
      bothLayout.lines,
      bothLayout.metadata,
      changeBlocks,
      actualChangeBlocks,
      Assert.notNull(bothLayout.positions),
      syncData);
    // These are derived from both sides: any trailing-newline flag, initially-unmerged flag or
    // mixed breaks sets the matching result flag.
    boolean invalidText = leftText.isTrailingNewline() || rightText.isTrailingNewline();
    boolean initiallyUnmerged = leftText.isInitiallyUnmerged() || rightText.isInitiallyUnmerged();
    boolean unparseable = leftText.hasMixedBreaks() || rightText.hasMixedBreaks();
    return new TextMergeResult(
      comparison,
      diffContents,
      resInfo,
      syncData.getStatistics(),
      syncData,
      changes,
      version,
      identity,
      invalidText,
      initiallyUnmerged,
      unparseable,
      comparison.getEolName(),
      comparison.getModeName(),
      comparison.getNote(),
      unifiedActualChanges,
      unifiedChanges,
      leftChangeData,
      rightChangeData,
      lineChanges,
      leftContents,
      rightContents,
      stateProvider,
      state);
  }

  private static IntMultiMap buildBlockMap(
      @Nullable List blocks, @NotNull Side side, int lineCount) {
    IntMultiMap map = IntMultiMap.create();
    if (blocks == null) {
      return map;
    }
    for (SideChangeBlock block : (List<SideChangeBlock>) blocks) {
      int sideFrom = block.getFrom(side);
      int sideTo = block.getTo(side);
      // Bounds are inclusive of lineCount, because an empty block may sit after the last line.
      Assert.check(sideFrom >= 0 && sideFrom <= lineCount && sideTo >= 0 && sideTo <= lineCount);
      if (sideTo <= sideFrom) {
        if (sideFrom < lineCount) {
          map.put(sideFrom, block);
        }
        if (sideTo > 0) {
          map.put(sideTo - 1, block);
        }
      } else {
        for (int i = sideFrom; i < sideTo; ++i) {
          map.put(i, block);
        }
      }
    }
    return map;
  }

  /**
   * Keeps the change set only if each side either exists or has no changes. Otherwise nothing is
   * kept, not even the other side's changes.
   */
  private static ChangeSet filterBlocks(@NotNull ChangeSet changes, @NotNull ContentComparison comparison) {
    if (comparison.leftSource.exists() || changes.getLeft().isEmpty()) {
      if (comparison.rightSource.exists() || changes.getRight().isEmpty()) {
        return changes;
      }
    }
    return ChangeSet.EMPTY;
  }

  private static boolean hasNoLineBreak(TextContent content) {
    LineHashes hashes = content.getLines();
    // A single line counts as having no line break only if that line itself carries no break
    // character.
    return hashes.isEmpty() || hashes.getCount() == 1 && !LineEnding.hasLineBreak(hashes.getLine(0));
  }

  private static boolean sameFileState(TextContent first, TextContent second) {
    // Compares line content together with the three flags. All of them must match for a reread to
    // count as unchanged.
    return first.lines.equals(second.lines) && first.isTrailingNewline() == second.isTrailingNewline() && first.isInitiallyUnmerged() == second.isInitiallyUnmerged() && first.hasMixedBreaks() == second.hasMixedBreaks();
  }

  private static boolean sameContentsState(ContentComparison first, ContentComparison second) {
    // Identity is compared null-safely. Two null identities count as equal.
    if (!Objects.equals(first.getIdentity(), second.getIdentity())) {
      return false;
    }
    return sameFileState(first.getLeft(), second.getLeft()) && sameFileState(first.getRight(), second.getRight());
  }

  /**
   * Wraps the diff with cancellation and resolution. A null raw diff yields DiffContents with null
   * blocks, no contexts and empty resolver info. Downstream, createChangeSideBlocks then produces
   * one unchanged block, and createChangeBlocks an empty list.
   */
  @NotNull
  private static DiffData computeTextSides(
      @NotNull ContentComparison comparison,
      @NotNull Resolver resolver,
      @NotNull TextMode textModeFromSettings,
      @NotNull DiffStrength diffStrengthFromSettings,
      boolean resolveEnabled,
      @NotNull Object identity,
      @NotNull AbortSignal abortSignal) throws CancelledException {
    try {
      // The check ignores its argument and only polls the abort signal.
      CancelCheck signal = (i) -> {
        if (abortSignal.isAborted()) {
          throw new DiffCancelledException();
        }
      };
      RawDiff rawData = computeTextDiff(comparison.getLeft(), comparison.getRight(), textModeFromSettings, diffStrengthFromSettings, signal);
      if (rawData == null) {
        return new DiffData(new DiffContents(null, diffStrengthFromSettings), null, ResolverInfo.EMPTY);
      }
      // Resolution is skipped when it is disabled in the state captured for this computation.
      ResolverInfo resolverData = resolveEnabled ? resolver.resolve(identity, rawData, signal) : ResolverInfo.EMPTY;
      return new DiffData(new DiffContents(rawData.getBlocks(), diffStrengthFromSettings), rawData.getContexts(), resolverData);
    } catch (DiffCancelledException e) {
      // The diff-internal cancellation is converted into the exception type declared to callers.
      throw new CancelledException(e);
    }
  }

  @NotNull
  private static LineVisibility computeContentsState(
      TextMergeResult original,
      ModelState state) {
    return LineVisibility.create(original.syncData, original.diffContents.getBlocks(), state.enabled, state.visibilityMode);
  }

  /**
   * Walks the sync fragments in order. Each visible fragment becomes one text line plus one meta
   * line per metadata entry, and each run of hidden fragments becomes a single meta line holding a
   * CollapsedBlock. For example, with five fragments where 1 and 2 are hidden, the display lines
   * are text 0, collapsed(1-2), text 3, text 4, and lineMapping is [0,1,1,2,3]. It also builds the
   * side-line maps and the inverse index.
   */
  @NotNull
  private static SideLayout buildSideLayout(@NotNull SyncView data, @NotNull LineVisibility stateProvider, @Nullable LinePositions positions, boolean withLeft, boolean withRight) {
    int syncFragmentCount = data.getCount();
    List lineTypes = new ArrayList<>();
    List lines = new ArrayList<>();
    List<Integer> alignedLineNumbers = new ArrayList<>();
    List alignedBlocks = new ArrayList<>();
    int[] leftToContent = withLeft ? filledIntArray(data.getLeftLineCount(), -1) : null;
    int[] rightToContent = withRight ? filledIntArray(data.getRightLineCount(), -1) : null;
    int[] lineMapping = filledIntArray(data.getCount(), -1);
    BitSet visibleFragments = new BitSet(syncFragmentCount);
    // A value of -1 means no hidden run is open. Otherwise it holds the first hidden fragment of
    // the current run.
    int blockStart = -1;
    boolean hasMetaLines = false;
    for (int i = 0; i < syncFragmentCount; ++i) {
      int modelLineNumber = data.getModelLine(i);
      boolean isVisible = stateProvider.isVisible(modelLineNumber);
      visibleFragments.set(i, isVisible);
      if (!isVisible) {
        if (blockStart == -1) {
          blockStart = i;
        }
        continue;
      } else {
        // The pending hidden run is flushed first, so its collapsed line comes before this visible
        // line.
        appendChangeBlock(blockStart, i, syncFragmentCount, lineTypes, alignedLineNumbers, lines, alignedBlocks, data, leftToContent, rightToContent, lineMapping);
        blockStart = -1;
        // lines.size() is the index that the line about to be appended will receive.
        recordSideIndex(i, data, leftToContent, lines.size(), Side.LEFT);
        recordSideIndex(i, data, rightToContent, lines.size(), Side.RIGHT);
        lineMapping[i] = lines.size();
        Object[] metadata = data.getMetadata(i);
        int metaTextCount;
        String contentLine = data.getText(i);
        boolean lastLineWithoutEol = false;
        // A line without a break is allowed before the end only when it is the last line of a side
        // or absent on a side. The flag makes appendLine add a break, so the next display line
        // stays separate.
        if (i < syncFragmentCount - 1 && !endsWithLineBreak(contentLine)) {
          Assert.check(data.getLeftLine(i) == -1 || data.getLeftLine(i) == data.getLeftLineCount() - 1 || data.getRightLine(i) == -1 || data.getRightLine(i) == data.getRightLineCount() - 1);
          lastLineWithoutEol = true;
          metaTextCount = metadata.length;
        } else if (metadata.length > 0 && !endsWithLineBreak(contentLine)) {
          metaTextCount = metadata.length;
          lastLineWithoutEol = true;
        } else {
          metaTextCount = metadata.length;
        }
        lineTypes.add(LineType.text);
        alignedLineNumbers.add(modelLineNumber);
        appendLine(contentLine, lines, lastLineWithoutEol);
        alignedBlocks.add(null);
        for (int j = 0; j < metaTextCount; ++j) {
          Object text = metadata[j];
          lineTypes.add(LineType.meta);
          alignedLineNumbers.add(-1);
          // Every meta line ends with a break except the very last line of the whole layout.
          boolean last = j >= metaTextCount - 1 && i >= syncFragmentCount - 1;
          appendLine("", lines, !last);
          alignedBlocks.add(text);
          hasMetaLines = true;
        }
      }
    }
    // Flushes a hidden run that reaches the end. Because blockEnd equals the count, its line gets
    // no break.
    appendChangeBlock(blockStart, syncFragmentCount, syncFragmentCount, lineTypes, alignedLineNumbers, lines, alignedBlocks, data, leftToContent, rightToContent, lineMapping);
    int lineCount = lineTypes.size();
    int[] contentToSync = buildIndexMap(lineMapping, lineCount, hasMetaLines);
    // Tracked positions are remapped only when a position source was given. Otherwise the layout
    // has none.
    LinePositions alignedPositions = positions != null ? remapPositions(positions, lineCount, lineMapping, contentToSync) : null;
    return new SideLayout(
      lineCount,
      (LineType[]) lineTypes.toArray(size -> new LineType[size]),
      alignedLineNumbers.stream().mapToInt(Integer::intValue).toArray(),
      contentToSync,
      lineMapping,
      (String[]) lines.toArray(size -> new String[size]),
      alignedBlocks.toArray(size -> new Object[size]),
      leftToContent,
      rightToContent,
      visibleFragments,
      alignedPositions);
  }

  @NotNull
  private static LinePositions remapPositions(@NotNull LinePositions sidePositions, int lineCount, @NotNull int[] lineMapping, int[] contentToSync) {
    LinePositions alignedPositions = new LinePositions(sidePositions.ids);
    Iterator it = sidePositions.ids.iterator();
    while (true) {
      InnerLocation id;
      LinePosition sidePosition;
      int blockLineNumber;
      int contentLineNumber;
      int direction;
      do {
        if (!it.hasNext()) {
          return alignedPositions;
        }
        id = (InnerLocation) it.next();
        sidePosition = sidePositions.find(id);
      } while (sidePosition == null);
      int originalLineNumber = Math.min(sidePosition.posLine, lineMapping.length - 1);
      blockLineNumber = lineMapping[originalLineNumber];
      Assert.check(blockLineNumber < lineCount);
      direction = sidePosition.count;
      int contentLineNumberWithDirection = blockLineNumber;
      // Move over following lines without sync index, as far as the offset reaches.
      while (contentLineNumberWithDirection < contentToSync.length - 1
          && direction > 0
          && contentToSync[contentLineNumberWithDirection + 1] == -1) {
        ++contentLineNumberWithDirection;
        --direction;
      }
      contentLineNumber = contentLineNumberWithDirection;
      alignedPositions.locate(id, contentLineNumber, originalLineNumber, sidePosition.count);
    }
  }

  /**
   * Inverts lineMapping: each display line gets the first fragment mapped to it, or -1 when none
   * is, as for metadata lines. For example, [0,1,1,2,3] gives [0,1,3,4]. The assertions require
   * mappings that never go backwards and, without meta lines, never skip a display line.
   */
  private static int[] buildIndexMap(
      int[] lineMapping, int contentLineCount, boolean hasMetaLines) {
    int[] index = filledIntArray(contentLineCount, -1);
    for (int i = 0; i < lineMapping.length; ++i) {
      int contentLineNumber = lineMapping[i];
      Assert.check(contentLineNumber >= 0);
      Assert.check(hasMetaLines || i == 0 || lineMapping[i] <= lineMapping[i - 1] + 1);
      if (index[contentLineNumber] == -1) {
        index[contentLineNumber] = i;
      }
    }
    for (int i = 1; i < index.length; ++i) {
      int contentLineNumber = index[i];
      // Set entries must increase strictly. Entries of -1 are allowed only when meta lines exist.
      Assert.check(hasMetaLines && contentLineNumber == -1 || contentLineNumber >= 0 && index[i - 1] < contentLineNumber);
    }
    return index;
  }

  /**
   * Records the display line of one side's original line. Fragments absent on that side, shown by
   * a negative line, are ignored, and each side line may be recorded only once.
   */
  private static void recordSideIndex(
      int syncIndex,
      @NotNull SyncView data,
      @Nullable int[] index,
      int blockLineNumber, @NotNull Side side) {
    if (index == null) {
      return;
    }
    if (syncIndex < 0 || syncIndex >= data.getCount()) {
      return;
    }
    int originalLineNumber = side.isLeft() ? data.getLeftLine(syncIndex) : data.getRightLine(syncIndex);
    if (originalLineNumber < 0) {
      return;
    }
    Assert.check(index[originalLineNumber] == -1);
    index[originalLineNumber] = blockLineNumber;
  }

  /**
   * Emits one meta line for the hidden run [blockStart, blockEnd). All fragments and side lines in
   * the run map to that single line. The line gets a break unless the run reaches the end, and a
   * run of length zero or no open run adds nothing.
   */
  private static void appendChangeBlock(
      int blockStart, int blockEnd, int count, @NotNull List lineTypes, @NotNull List alignedLineNumbers, @NotNull List lines, @NotNull List alignedBlocks, @NotNull SyncView data, @Nullable int[] leftToContent, @Nullable int[] rightToContent, @NotNull int[] lineMapping) {
    if (blockStart == -1 || blockEnd - blockStart < 1) {
      return;
    }
    boolean lastLineWithoutEol = blockEnd < count;
    int contentLineNumber = lines.size();
    if (leftToContent != null) {
      for (int i = blockStart; i < blockEnd; ++i) {
        int originalLineNumber = data.getLeftLine(i);
        if (originalLineNumber >= 0) {
          leftToContent[originalLineNumber] = contentLineNumber;
        }
      }
    }
    if (rightToContent != null) {
      for (int i = blockStart; i < blockEnd; ++i) {
        int originalLineNumber = data.getRightLine(i);
        if (originalLineNumber >= 0) {
          rightToContent[originalLineNumber] = contentLineNumber;
        }
      }
    }
    for (int i = blockStart; i < blockEnd; ++i) {
      lineMapping[i] = contentLineNumber;
    }
    lineTypes.add(LineType.meta);
    alignedLineNumbers.add(-1);
    appendLine("", lines, lastLineWithoutEol);
    alignedBlocks.add(new CollapsedBlock(blockEnd - blockStart, blockStart, blockEnd));
  }

  private static boolean endsWithLineBreak(String text) {
    return text.endsWith("\n") || text.endsWith("\r") || text.endsWith("\r\n");
  }

  private static void appendLine(String text, List content, boolean addNewLine) {
    // The first line always uses "\n" when a break is wanted, since there is no previous line to
    // copy a style from.
    if (content.isEmpty()) {
      if (!addNewLine) {
        content.add(text);
      } else {
        content.add(text + "\n");
      }
      return;
    }
    // Later lines copy the break style of the previous line, so appended breaks match the content.
    String lineBreak = LineBreaks.getLineBreak((String) content.getLast());
    if (addNewLine) {
      content.add(text + lineBreak);
    } else if (lineBreak.endsWith("\r") && text.equals("\n")) {
      log.warn("Adjusting line from \\n to \\r, to be compatible with SWT StyledText.");
      content.add("\r");
    } else {
      Assert.check(!lineBreak.endsWith("\r") || !text.startsWith("\n"));
      content.add(text);
    }
  }

  @NotNull
  private static int[] filledIntArray(int length, int value) {
    int[] array = new int[length];
    Arrays.fill(array, value);
    return array;
  }

  /**
   * Converts sequence blocks into SideChangeBlocks in display-line coordinates of the left and
   * right layouts. Sequence bounds are inclusive side line numbers, while the results use
   * exclusive ends. Unchanged blocks are inserted for gaps and at the end. With null blocks, a
   * single unchanged block spans both sides. The result is checked for continuity before moved
   * blocks are attached.
   */
  private static List createChangeSideBlocks(
      @Nullable List blocks, @NotNull List resolverBlocks, SideLayout leftData, SideLayout rightData, Supplier stateProvider) {
    int[] leftModelToData = leftData.leftToContent;
    int leftLineCount = leftData.lineCount;
    int[] rightModelToData = rightData.rightToContent;
    int rightLineCount = rightData.lineCount;
    if (blocks == null) {
      return Collections.singletonList(new SideChangeBlock(0, 0, leftLineCount, 0, rightLineCount, ChangeType.unchanged, null));
    }
    List sideChanges = new ArrayList<>();
    Map sequenceToSideBlock = new IdentityHashMap<>();
    int prevLeftTo = -1;
    int prevRightTo = -1;
    int sequenceId = 0;
    Iterator it = blocks.iterator();
    while (it.hasNext()) {
      SequenceBlock block = (SequenceBlock) it.next();
      int sequenceLeftFrom = block.getLeftFrom();
      int sequenceRightFrom = block.getRightFrom();
      int sequenceLeftTo = block.getLeftTo();
      int sequenceRightTo = block.getRightTo();
      // Diff blocks must lie entirely on visible fragments. Otherwise their display ranges would
      // fall inside collapsed lines.
      Assert.checkNamed(!debugChecks || isVisibleRange(leftData, sequenceLeftFrom, sequenceLeftTo), "createChangeSideBlocks.leftCompactResultVisibility");
      Assert.checkNamed(!debugChecks || isVisibleRange(rightData, sequenceRightFrom, sequenceRightTo), "createChangeSideBlocks.rightCompactResultVisibility");
      // Lengths use inclusive bounds, so from=5, to=4 is an empty range of length 0.
      int leftLength = sequenceLeftTo - sequenceLeftFrom + 1;
      int rightLength = sequenceRightTo - sequenceRightFrom + 1;
      int leftFrom = resolveStart(sequenceLeftFrom, leftModelToData, leftLineCount);
      int rightFrom = resolveStart(sequenceRightFrom, rightModelToData, rightLineCount);
      Assert.check(leftFrom >= 0 && rightFrom >= 0);
      // The display end is inclusive, and it extends over meta lines attached after the block's
      // last line.
      int leftTo = resolveEnd(sequenceLeftFrom, sequenceLeftTo, leftFrom, leftModelToData, leftData.contentToSync);
      int rightTo = resolveEnd(sequenceRightFrom, sequenceRightTo, rightFrom, rightModelToData, rightData.contentToSync);
      Assert.check((leftTo >= 0 || leftTo == -1 && sequenceLeftTo < sequenceLeftFrom) && (rightTo >= 0 || rightTo == -1 && sequenceRightTo < sequenceRightFrom));
      // A gap before this block becomes an unchanged block, and the right side must also advance.
      // For example, with prevLeftTo=4, prevRightTo=5 and next starts at 8 and 9, the unchanged
      // block is left 5-8, right 6-9 with exclusive ends.
      if (leftFrom > prevLeftTo + 1) {
        if (rightFrom <= prevRightTo) {
          throw new ComputeException("rightFrom > lastRight: leftFrom=" + leftFrom + ";leftTo="
              + leftTo + ";rightFrom=" + rightFrom + ";rightTo="
              + rightTo + ";lastLeft=" + prevLeftTo + ";lastRight=" + prevRightTo);
        }
        sideChanges.add(new SideChangeBlock(sequenceId++, prevLeftTo + 1, leftFrom,
            prevRightTo + 1, rightFrom, ChangeType.unchanged, null));
      }
      ChangeType type;
      // The type follows from which side is empty. A block that is empty on both sides violates
      // the assertion.
      if (leftLength == 0) {
        Assert.check(rightLength > 0);
        type = ChangeType.added;
      } else if (rightLength == 0) {
        type = ChangeType.removed;
      } else {
        type = ChangeType.modified;
      }
      SideChangeBlock sideChange = new SideChangeBlock(sequenceId++, leftFrom,
          leftTo + 1, rightFrom,
          rightTo + 1, type, createBlockWrapper(block));
      sideChanges.add(sideChange);
      sequenceToSideBlock.put(block, sideChange);
      prevLeftTo = leftTo;
      prevRightTo = rightTo;
    }
    // When display lines remain after the last block on both sides, an unchanged tail covers them.
    // If only the left side has lines left, there must have been no blocks or the last left line
    // must be empty.
    if (prevLeftTo < leftLineCount - 1) {
      if (prevRightTo < rightLineCount - 1) {
        sideChanges.add(
          new SideChangeBlock(sequenceId, prevLeftTo + 1, leftLineCount, prevRightTo + 1, rightLineCount, ChangeType.unchanged, null));
      } else {
        boolean trailingNewline = "".equals(leftData.lines[leftData.lines.length - 1]);
        Assert.check(prevLeftTo == -1 || trailingNewline);
      }
    }
    // The callbacks used for the failure dump are evaluated only if the check fails.
    throwBlockMismatch(sideChanges,
      (Function<Integer, String>) (index) -> {
        return "[" + leftData.contentToSync[index]
            + (leftData.metadata[index] != null ? "*" : "")
            + "] "
            + (TextEscaper.escape(leftData.lines[index]));
      },
      (Function<Integer, String>) (index) -> {
        return "[" + rightData.contentToSync[index]
            + (rightData.metadata[index] != null ? "*" : "")
            + "] "
            + (TextEscaper.escape(rightData.lines[index]));
      },
      () -> {
        StringBuilder sb = new StringBuilder();
        sb.append((String)stateProvider.get());
        sb.append("\nSEQUENCE BLOCKS\n");
        for (SequenceBlock block : (List<SequenceBlock>) blocks) {
          sb.append("leftFrom=");
          sb.append(block.getLeftFrom());
          sb.append(";leftTo=");
          sb.append(block.getLeftTo());
          sb.append(";rightFrom=");
          sb.append(block.getRightFrom());
          sb.append(";rightTo=");
          sb.append(block.getRightTo());
          sb.append("\n");
        }
        return sb.toString();
      });
    // Moved-block details are attached after the continuity check. Replacing blocks there keeps
    // their ranges.
    attachInnerChanges(sideChanges, sequenceToSideBlock, resolverBlocks, leftData, rightData);
    return sideChanges;
  }

  /**
   * Builds blocks over the combined layout, where a modified block's left lines come immediately
   * before its right lines. From, middle and to split the block into [from, middle) for the left
   * part and [middle, to) for the right part. A removal has middle equal to to, and an addition
   * has from equal to middle. Gaps become unchanged blocks with from equal to middle. With null
   * blocks the result is an empty list.
   */
  private static List createChangeBlocks(
      @Nullable List blocks, @NotNull List resolverBlocks, SideLayout data) {
    if (blocks == null) {
      return Collections.emptyList();
    }
    int[] leftDataLines = data.leftToContent;
    int[] rightDataLines = data.rightToContent;
    int bothCount = data.lineCount;
    List changes = new ArrayList<>();
    Map sequenceToSideBlock = new IdentityHashMap<>();
    int prevTo = 0;
    int id = 0;
    Iterator it = blocks.iterator();
    while (it.hasNext()) {
      SequenceBlock block = (SequenceBlock) it.next();
      int sequenceLeftFrom = block.getLeftFrom();
      int sequenceRightFrom = block.getRightFrom();
      // Block ends are clamped to each side's line count before mapping.
      int sequenceLeftTo = Math.min(block.getLeftTo(), leftDataLines.length - 1);
      int sequenceRightTo = Math.min(block.getRightTo(), rightDataLines.length - 1);
      int leftLength = sequenceLeftTo - sequenceLeftFrom + 1;
      int rightLength = sequenceRightTo - sequenceRightFrom + 1;
      int leftFrom = resolveStart(sequenceLeftFrom, leftDataLines, bothCount);
      int rightFrom = resolveStart(sequenceRightFrom, rightDataLines, bothCount);
      int leftTo = resolveEnd(sequenceLeftFrom, sequenceLeftTo, leftFrom, leftDataLines, data.contentToSync);
      int rightTo = resolveEnd(sequenceRightFrom, sequenceRightTo, rightFrom, rightDataLines, data.contentToSync);
      int from;
      int middle;
      int to;
      ChangeType type;
      if (leftLength > 0 && rightLength > 0) {
        Assert.check(leftFrom < rightTo);
        // The left part must end directly before the right part starts in the combined view.
        Assert.check(leftFrom <= leftTo && leftTo == rightFrom - 1 && rightFrom <= rightTo);
        from = leftFrom;
        middle = rightFrom;
        to = rightTo + 1;
        type = ChangeType.modified;
      } else if (leftLength > 0 && rightLength == 0) {
        Assert.check(leftFrom <= leftTo);
        Assert.check(rightFrom > rightTo);
        from = leftFrom;
        middle = to = leftTo + 1;
        type = ChangeType.removed;
      } else {
        // Reached when both lengths are zero or the lengths are inconsistent, which is an internal
        // error.
        if (leftLength != 0 || rightLength <= 0) {
          throw new InternalException();
        }
        Assert.check(rightFrom <= rightTo);
        Assert.check(leftFrom > leftTo);
        middle = rightFrom;
        from = rightFrom;
        to = rightTo + 1;
        type = ChangeType.added;
      }
      if (from > prevTo) {
        changes.add(
          new CombinedChangeBlock(id++, prevTo, prevTo, from, ChangeType.unchanged, null));
      }
      CombinedChangeBlock change = new CombinedChangeBlock(id++, from, middle, to, type, createBlockWrapper(block));
      changes.add(change);
      sequenceToSideBlock.put(block, change);
      prevTo = to;
    }
    // Display lines remaining after the last block form an unchanged tail.
    if (prevTo < bothCount) {
      changes.add(
        new CombinedChangeBlock(id, prevTo, prevTo, bothCount, ChangeType.unchanged, null));
    }
    attachInnerChangesSingle(changes, sequenceToSideBlock, resolverBlocks, data);
    return changes;
  }

  /**
   * Groups the parts of moved blocks by the side block that contains them, separately for each
   * side. Each side block that received parts is replaced by a copy whose side ranges are tiled by
   * fillGaps. Blocks without any parts are left as they are, and nothing happens when there are no
   * resolver blocks.
   */
  private static void attachInnerChanges(
      @NotNull List changes,
      @NotNull Map sequenceToSideBlock,
      @NotNull List resolverBlocks,
      @NotNull SideLayout leftSyncData,
      @NotNull SideLayout rightSyncData) {
    if (resolverBlocks.isEmpty()) {
      return;
    }
    Map leftResolverBlocks = new IdentityHashMap<>();
    Map rightResolverBlocks = new IdentityHashMap<>();
    forEachSideChange(
      sequenceToSideBlock,
      resolverBlocks,
      leftSyncData,
      rightSyncData,
      (obj, side, block) -> {
        if (side.isLeft()) {
          ((List) leftResolverBlocks.computeIfAbsent((SideChangeBlock) obj, (k) -> new ArrayList<>())).add(block);
        } else {
          ((List) rightResolverBlocks.computeIfAbsent((SideChangeBlock) obj, (k) -> new ArrayList<>())).add(block);
        }
      });
    for (int i = 0; i < changes.size(); ++i) {
      SideChangeBlock change = (SideChangeBlock) changes.get(i);
      List leftBlocks = fillGaps(change.getLeftFrom(), change.getLeftTo(), (List) leftResolverBlocks.get(change));
      List rightBlocks = fillGaps(change.getRightFrom(), change.getRightTo(), (List) rightResolverBlocks.get(change));
      if (!leftBlocks.isEmpty() || !rightBlocks.isEmpty()) {
        changes.set(i, new SideChangeBlock(change.getId(), change.getLeftFrom(), change.getLeftTo(), change.getRightFrom(), change.getRightTo(), change.getType(), change.getSequenceBlock(), leftBlocks, rightBlocks));
      }
    }
  }

  /**
   * This is the combined-view counterpart of attachInnerChanges. Both sides of a moved block are
   * collected into one list for the combined block that contains them.
   */
  private static void attachInnerChangesSingle(
      @NotNull List changes,
      @NotNull Map sequenceToSideBlock,
      @NotNull List resolverBlocks,
      @NotNull SideLayout syncData) {
    if (resolverBlocks.isEmpty()) {
      return;
    }
    Map rangeToResolverBlocks = new IdentityHashMap<>();
    forEachSideChange(sequenceToSideBlock, resolverBlocks, syncData, syncData, (obj, side, block) -> {
      ((List) rangeToResolverBlocks.computeIfAbsent((CombinedChangeBlock) obj, (k) -> new ArrayList<>())).add(block);
    });
    for (int i = 0; i < changes.size(); ++i) {
      CombinedChangeBlock change = (CombinedChangeBlock) changes.get(i);
      List blocks = fillGaps(change.getFrom(), change.getTo(), (List) rangeToResolverBlocks.get(change));
      if (!blocks.isEmpty()) {
        changes.set(i, new CombinedChangeBlock(change.getId(), change.getFrom(), change.getMiddle(), change.getTo(), change.getType(), change.getSequenceBlock(), blocks));
      }
    }
  }

  /**
   * Visits the left and right parts of every moved block, but only the parts that are valid.
   */
  private static void forEachSideChange(
      @NotNull Map sequenceToSideBlock,
      @NotNull List resolverBlocks,
      @NotNull SideLayout leftSyncData,
      @NotNull SideLayout rightSyncData,
      @NotNull ContentVisitor consumer) {
    Iterator it = resolverBlocks.iterator();
    while (it.hasNext()) {
      MovedBlock block = (MovedBlock) it.next();
      if ((block.getLeft()).isValid()) {
        visitSideChange(sequenceToSideBlock, block, Side.LEFT, leftSyncData, consumer);
      }
      if ((block.getRight()).isValid()) {
        visitSideChange(sequenceToSideBlock, block, Side.RIGHT, rightSyncData, consumer);
      }
    }
  }

  /**
   * Finds the block whose side range contains the moved part, translates the part's side lines
   * into a display range, and passes the wrapped part to the consumer.
   */
  private static void visitSideChange(
      @NotNull Map sequenceToSideBlock,
      @NotNull MovedBlock block,
      @NotNull Side side,
      @NotNull SideLayout syncData,
      @NotNull ContentVisitor consumer) {
    MovedRange sideData = block.getSide(side);
    int syncFrom = sideData.getFrom();
    int syncTo = sideData.getTo();
    Object obj = findMappedValue(sequenceToSideBlock, syncFrom, syncTo, side);
    int[] lineMapping = side.isLeft() ? syncData.leftToContent : syncData.rightToContent;
    LineRange syncRange = computeRange(syncFrom, syncTo, lineMapping, syncData.lineCount, syncData.contentToSync);
    InnerBlock blockLink = createMovedBlock(syncRange, block, side, lineMapping);
    consumer.accept(obj, side, blockLink);
  }

  @NotNull
  private static InnerBlock createMovedBlock(
      @NotNull LineRange syncRange,
      @NotNull MovedBlock block,
      @NotNull Side side, int[] lineMapping) {
    int syncFrom = block.getSide(side).getFrom();
    // The range is in display lines. The per-line link lists are placed relative to the range
    // start.
    return new InnerBlock(InnerBlockType.MOVED, syncRange.getFrom(), syncRange.getTo(), block, selectSideLists(
      block.getLinks(),
      side,
      syncFrom,
      syncRange,
      lineMapping));
  }

  @Nullable
  private static List[] selectSideLists(
      @Nullable LineLinks link, @NotNull Side side, int syncIndex, @NotNull LineRange range, int[] lineMapping) {
    if (link == null) {
      return null;
    }
    List[] linkLists = side.isLeft() ? link.getLeft() : link.getRight();
    List[] result = newListArray(range.getTo() - range.getFrom());
    for (int i = 0; i < linkLists.length; ++i) {
      int index = syncIndex + i;
      int resultIndex = lineMapping[index];
      result[resultIndex - range.getFrom()] = linkLists[i];
    }
    return result;
  }

  @NotNull
  private static List fillGaps(
      int from, int to, @Nullable List blocks) {
    if (blocks == null || blocks.isEmpty()) {
      return List.of();
    }
    List filteredBlocks = new ArrayList(blocks);
    filteredBlocks.sort(Comparator.comparingInt(InnerBlock::getFrom));
    List result = new ArrayList(filteredBlocks.size() * 2 + 1);
    int prevTo = from;
    Iterator it = filteredBlocks.iterator();
    while (it.hasNext()) {
      InnerBlock block = (InnerBlock) it.next();
      Assert.check(block.getFrom() >= prevTo && block.getTo() <= to);
      if (prevTo < block.getFrom()) {
        result.add(
          new InnerBlock(InnerBlockType.DEFAULT, prevTo, block.getFrom(), null, null));
      }
      result.add(block);
      prevTo = block.getTo();
    }
    if (prevTo < to) {
      result.add(
        new InnerBlock(InnerBlockType.DEFAULT, prevTo, to, null, null));
    }
    return result;
  }

  @NotNull
  private static Object findMappedValue(
      @NotNull Map sequenceToSideBlock,
      int syncFrom,
      int syncTo,
      @NotNull Side side) {
    Iterator it = sequenceToSideBlock.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      SequenceBlock block = (SequenceBlock) entry.getKey();
      if (block.getFrom(side) <= syncFrom && syncTo <= block.getTo(side) + 1) {
        return entry.getValue();
      }
    }
    throw new InternalException();
  }

  @NotNull
  private static LineRange computeRange(
      int syncFrom, int syncTo, int[] lineMapping, int syncLineCount, int[] syncLineDetails) {
    int from = resolveStart(syncFrom, lineMapping, syncLineCount);
    int to = resolveEnd(syncFrom, syncTo - 1, from, lineMapping, syncLineDetails) + 1;
    return new LineRange(from, to);
  }

  /**
   * The position just past the last side line maps to the display line count. For example, with 10
   * side lines, index 10 gives lineCount.
   */
  private static int resolveStart(
      int sequenceFrom, int[] lineMapping, int syncLineCount) {
    return sequenceFrom == lineMapping.length ? syncLineCount : lineMapping[sequenceFrom];
  }

  /**
   * Returns the inclusive display end of an inclusive side range. An empty range returns
   * syncFrom-1, so that end+1 equals start. Otherwise it maps the last line and extends over
   * following lines with -1 in the index, so meta lines attached to it belong to the block. For
   * example, with the end mapped to 7, index[8] of -1 and index[9] set, the result is 8.
   */
  private static int resolveEnd(
      int sequenceFrom, int sequenceTo, int syncFrom, int[] lineMapping, int[] originalLineDetails) {
    Assert.check(sequenceFrom <= sequenceTo + 1);
    if (sequenceTo < sequenceFrom) {
      return syncFrom - 1;
    }
    int sequenceIndex = sequenceTo;
    int syncIndex = lineMapping[sequenceIndex];
    // Include the following lines that have no sync index.
    while (syncIndex < originalLineDetails.length - 1 && originalLineDetails[syncIndex + 1] == -1) {
      ++syncIndex;
    }
    return syncIndex;
  }

  /**
   * Bounds are inclusive. An empty range, where to is below from, counts as visible.
   */
  private static boolean isVisibleRange(SideLayout data, int from, int to) {
    for (int i = from; i <= to; ++i) {
      if (!data.visibleFragments.get(i)) {
        return false;
      }
    }
    return true;
  }

  @NotNull
  private static SequenceBlockRef createBlockWrapper(@NotNull SequenceBlock block) {
    return new SequenceBlockRef(block);
  }

  @NotNull
  private static List[] newListArray(int length) {
    return new List[length];
  }

  private static ComputeException createComputeException(String operation, LineHashes left, LineHashes right, ModelState state, RuntimeException e) {
    // The message is prefixed by a fixed tag, the operation name and the state text, and the
    // original exception is kept as the cause.
    return new ComputeException("state-and-hashes2;" + operation + ";configuration=(" + state + ")", e);
  }

}
