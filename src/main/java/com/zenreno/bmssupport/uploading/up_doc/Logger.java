/*
 * Sends the upload code's log calls through one static, replaceable delegate. Each static method
 * forwards to whichever delegate is current, so setLoggerDelegate redirects all later output.
 */
package com.zenreno.bmssupport.uploading.up_doc;

/**
 * Log output of the upload classes, sent to a replaceable delegate (DefaultLoggerDelegate unless
 * set otherwise).
 */
public final class Logger {

    public interface LoggerDelegate {
        void error(String tag, String message);

        void error(String tag, String message, Throwable exception);

        void debug(String tag, String message);

        void info(String tag, String message);
    }

    /**
     * Starts as DefaultLoggerDelegate, so logging works without any setup call.
     */
    private static LoggerDelegate delegate = new DefaultLoggerDelegate();

    private Logger() {
    }

    /**
     * Synchronized, and a null argument is ignored, so delegate is never null and the forwarding
     * methods need no null check.
     */
    public static synchronized void setLoggerDelegate(LoggerDelegate loggerDelegate) {
        if (loggerDelegate != null) {
            delegate = loggerDelegate;
        }
    }

    public static void error(String tag, String message) {
        delegate.error(tag, message);
    }

    public static void error(String tag, String message, Throwable exception) {
        delegate.error(tag, message, exception);
    }

    public static void debug(String tag, String message) {
        delegate.debug(tag, message);
    }

    public static void info(String tag, String message) {
        delegate.info(tag, message);
    }
}
