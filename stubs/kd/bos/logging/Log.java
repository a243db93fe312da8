/* Stand-in of the form platform (see README): a logger, writing through java.util.logging. */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
    private final Logger logger;

    public Log(Class<?> type) {
        this.logger = Logger.getLogger(type.getName());
    }

    public void error(String msg, Throwable e) {
        logger.log(Level.SEVERE, msg, e);
    }
}
