/*
 * A no-argument action that runs through execute.
 */
package nortania;

@FunctionalInterface
interface Command {
    void execute();
}
