/*
 * Thin wrapper over a java.util.logging Logger that maps info, warn, error and debug onto the
 * INFO, WARNING, SEVERE and FINE levels.
 */
package nortania;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class LogChannel {
    private final Logger logger;

    LogChannel(String name) {
        logger = Logger.getLogger(name);
    }

    public void info(String message) {
        logger.info(message);
    }

    public void warn(String message) {
        logger.warning(message);
    }

    public void error(String message) {
        logger.severe(message);
    }

    public void error(String message, Throwable t) {
        logger.log(Level.SEVERE, message, t);
    }

    public void debug(String message) {
        logger.fine(message);
    }

    /**
     * Checks FINE, the level debug writes at.
     */
    public boolean isDebugEnabled() {
        return logger.isLoggable(Level.FINE);
    }
}
