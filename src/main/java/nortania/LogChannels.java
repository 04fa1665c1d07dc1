/*
 * Factory that builds a new LogChannel for the given logger name on each call.
 */
package nortania;

final class LogChannels {
    private LogChannels() {
    }

    static LogChannel get(String name) {
        return new LogChannel(name);
    }
}
