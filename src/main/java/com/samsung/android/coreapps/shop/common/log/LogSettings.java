/*
 * Holds the process-wide logger, a LogcatLogger from class load until setLogger replaces it.
 */
package com.samsung.android.coreapps.shop.common.log;

public class LogSettings {

    public static AbstractLogger mLogger = null;

    static {
        mLogger = new LogcatLogger();
    }

    public static void setLogger(AbstractLogger logger) {
        mLogger = logger;
    }
}
