/*
 * Base for chained loggers: each public level method first forwards the message to an optional
 * wrapped logger, then hands it to this instance's own print method, which subclasses implement.
 * Public flags record which levels are enabled; all start as true and setLogLevel replaces all
 * five together.
 */
package com.samsung.android.coreapps.shop.common.log;

public abstract class AbstractLogger {
    /**
     * Next logger in the chain, or null for the last; it receives each message before this one
     * prints it, so new LogcatLogger(new LogcatLogger()) writes every message twice, inner copy
     * first.
     */
    protected AbstractLogger mLogger = null;

    public boolean Verbose;
    public boolean Debug;
    public boolean Info;
    public boolean Warn;
    public boolean Err;

    public AbstractLogger() {
        this(null);
    }

    public AbstractLogger(AbstractLogger logger) {
        mLogger = logger;
        Verbose = true;
        Debug = true;
        Info = true;
        Warn = true;
        Err = true;

    }

    public void setLogLevel(boolean verbose, boolean debug, boolean info, boolean warn, boolean err) {
        Verbose = verbose;
        Debug = debug;
        Info = info;
        Warn = warn;
        Err = err;
    }

    public void verbose(String tag, String msg) {
        if (mLogger != null) {
            mLogger.verbose(tag, msg);
        }

        printVerbose(tag, msg);
    }

    public void debug(String tag, String msg) {
        if (mLogger != null) {
            mLogger.debug(tag, msg);
        }

        printDebug(tag, msg);
    }

    public void info(String tag, String msg) {
        if (mLogger != null) {
            mLogger.info(tag, msg);
        }

        printInfo(tag, msg);
    }

    public void warn(String tag, String msg) {
        if (mLogger != null) {
            mLogger.warn(tag, msg);
        }

        printWarning(tag, msg);
    }

    /**
     * The two-argument form passes a null throwable, which printError implementations must accept.
     */
    public void err(String tag, String msg) {
        if (mLogger != null) {
            mLogger.err(tag, msg);
        }

        printError(tag, msg, null);
    }

    public void err(String tag, String msg, Throwable tr) {
        if (mLogger != null) {
            mLogger.err(tag, msg, tr);
        }
        printError(tag, msg, tr);
    }

    protected abstract void printVerbose(String tag, String msg);

    protected abstract void printDebug(String tag, String msg);

    protected abstract void printInfo(String tag, String msg);

    protected abstract void printWarning(String tag, String msg);

    protected abstract void printError(String tag, String msg, Throwable tr);

}
