/*
 * Shows rich tooltip content, given as a RichTextSink, at a point in screen coordinates.
 */
package nortania;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

public interface TooltipPresenter {

  void showToolTip(@NotNull Point pointOnScreen, @NotNull RichTextSink content);
}
