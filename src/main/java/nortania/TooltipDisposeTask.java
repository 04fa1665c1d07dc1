/*
 * Disposes a tooltip after a delay, unless a newer task has been created for the same tooltip in
 * the meantime.
 */
package nortania;

class TooltipDisposeTask implements Runnable {

  private final int generation;
  final MultiLineToolTip owner;

  TooltipDisposeTask(MultiLineToolTip owner) {
    this.owner = owner;
    // Each new task bumps the owner's counter, which makes older pending tasks stale.
    generation = ++owner.disposeCounter;
  }

  @Override
  public void run() {
    if (owner.disposeCounter != generation) {
      return;
    }
    MultiLineToolTip.LOG.debug("timeout - dispose");
    owner.dispose();
  }
}
