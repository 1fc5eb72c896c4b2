/*
 * Stand-in for the application server's logger: hands on to java.util.logging, under the
 * name "nc.<module>" of the module set for the thread by init (else "nc").
 */
package nc.bs.logging;

import java.util.logging.Level;

public class Logger {

    private static final ThreadLocal<String> MODULE = new InheritableThreadLocal<String>();

    public static void init(String module) {
        MODULE.set(module);
    }

    /** A Throwable is logged with its stack trace. */
    public static void error(Object message) {
        if (message instanceof Throwable) {
            Throwable t = (Throwable) message;
            log().log(Level.SEVERE, String.valueOf(t.getMessage()), t);
        } else {
            log().severe(String.valueOf(message));
        }
    }

    public static void error(String message, Throwable t) {
        log().log(Level.SEVERE, message, t);
    }

    public static void debug(Object message) {
        log().fine(String.valueOf(message));
    }

    public static void debug(String message, Throwable t) {
        log().log(Level.FINE, message, t);
    }

    private static java.util.logging.Logger log() {
        String module = MODULE.get();
        return java.util.logging.Logger.getLogger(module == null ? "nc" : "nc." + module);
    }
}
