/*
 * Holds a Runnable runner that runs each task at once on the calling thread.
 */
package nortania;

import java.util.function.Consumer;

final class ActionRunners {
    static final Consumer<Runnable> IMMEDIATE = Runnable::run;
}
