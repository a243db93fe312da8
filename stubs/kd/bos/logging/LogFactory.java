/* Stand-in of the form platform (see README): gives a logger per class. */
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        return new Log(type);
    }
}
