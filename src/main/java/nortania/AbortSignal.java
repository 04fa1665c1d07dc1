/*
 * A polled abort flag; NONE never reports an aborted state.
 */
package nortania;

public interface AbortSignal {
    AbortSignal NONE = () -> false;

    boolean isAborted();
}
