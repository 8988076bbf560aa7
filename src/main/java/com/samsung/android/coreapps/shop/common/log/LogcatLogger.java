/*
 * Writes log messages to the Android log under the fixed tag "ShopAgent", putting the thread id
 * and the caller's tag in front of each message. For thread 12, tag "Net" and message "ok" the
 * line is "[12][Net] ok". Error messages are checked for "imei=" and sent to warning level with
 * the stack text appended, instead of passing the throwable on.
 */
package com.samsung.android.coreapps.shop.common.log;

import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.coreapps.shop.common.util.StringUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class LogcatLogger extends AbstractLogger {

    private static final String TAG = "ShopAgent";

    public LogcatLogger() {
        super();
    }

    public LogcatLogger(AbstractLogger logger) {
        super(logger);
    }

    @Override
    protected void printVerbose(String tag, String msg) {
        Thread thread = Thread.currentThread();

        Log.v(TAG, StringUtils.buildString("[",
                thread.getId(), "][", tag, "] ", msg));
    }

    @Override
    public void printDebug(String tag, String msg) {
        Thread thread = Thread.currentThread();

        Log.d(TAG, StringUtils.buildString("[",
                thread.getId(), "][", tag, "] ", msg));

    }

    @Override
    public void printInfo(String tag, String msg) {
        Thread thread = Thread.currentThread();

        Log.i(TAG, StringUtils.buildString("[",
                thread.getId(), "][", tag, "] ", msg));
    }

    @Override
    public void printWarning(String tag, String msg) {
        Thread thread = Thread.currentThread();

        Log.w(TAG, StringUtils.buildString("[",
                thread.getId(), "][", tag, "] ", msg));
    }

    /**
     * Messages mentioning "imei=" are written at warning level together with the stack trace text.
     */
    @Override
    public void printError(String tag, String msg, Throwable tr) {
        Thread thread = Thread.currentThread();

        String excString = getStringFromThrowable(tr);

        // When msg is non-empty, both it and the trace text are searched; when it is empty only
        // the trace is searched, and a null msg then shows up as the text "null" before the trace.
        if (!TextUtils.isEmpty(msg)){
            if (msg.contains("imei=") || excString.contains("imei=")) {
                Log.w(TAG, StringUtils.buildString("[",
                        thread.getId(), "][", tag, "] ", msg + "\n" + excString));
                return;
            }
        } else if (excString.contains("imei=")) {
            Log.w(TAG, StringUtils.buildString("[",
                    thread.getId(), "][", tag, "] ", msg + "\n" + excString));
            return;
        }


        // Any other error goes to error level with the throwable passed on, so the Android log
        // formats the trace itself.
        Log.e(TAG, StringUtils.buildString("[",
                thread.getId(), "][", tag, "] ", msg), tr);
    }

    /**
     * <p>Converts the stack trace <code>throwable</code> to a string.</p>
     *
     * @param throwable to be converted to a string
     * @return stack trace converted to a string
     */
    public String getStringFromThrowable(final Throwable throwable) {
        // A null throwable becomes an empty string, so the "imei=" checks in printError still work
        // when no throwable is given.
        if (throwable == null) {
            return "";
        }
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        // Closing the PrintWriter flushes the trace into the StringWriter before its text is read.
        pw.close();
        try {
            return sw.toString();
        } finally {
            try {
                sw.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

}
