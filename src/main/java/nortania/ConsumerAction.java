/*
 * UI action that hands a Runnable to a Consumer when performed and is enabled exactly when that
 * Runnable is non-null. The second constructor uses ActionRunners.IMMEDIATE as the consumer.
 */
package nortania;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ConsumerAction extends UiAction {
  private final Consumer consumer;
  private final Runnable payload;

  ConsumerAction(String title, @NotNull Consumer consumer, @Nullable Runnable payload) {
    super(title);
    this.consumer = consumer;
    this.payload = payload;
    // Runs after both fields are assigned, so isEnabled already sees the payload when the initial
    // enabled state is computed.
    updateEnabled();
  }

  ConsumerAction(String title, @Nullable Runnable payload) {
    this(title, ActionRunners.IMMEDIATE, payload);
  }

  @Override
  protected boolean isEnabled()  {
    return payload != null;
  }

  @Override
  protected void perform() {
    // The consumer receives the Runnable itself and decides how or whether to run it; a null
    // payload only reaches here if the action is performed while disabled.
    consumer.accept(payload);
  }
}
