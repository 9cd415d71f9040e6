/*
 * Writes log lines tagged "tvlive" through android.util.Log. Each line is the caller's name in
 * brackets followed by the message and, for the throwable variant, its stack trace. logLevel gates
 * output: at the default ERROR level, info and debug lines are dropped. The error methods print
 * whenever logLevel is at least VERBOSE, which ERROR is.
 */
package com.dornelio.tv.base.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public class Logger {
    private static boolean debugEnabled = false;
    private static int logLevel = Log.ERROR;

    public static final void logInfo(String who, String what) {
        if (logLevel <= Log.INFO) {
            printLog(Log.INFO, "tvlive", formatMessage(who, what, null));
        }
    }

    public static final void logDebug(String who, String what) {
        if (logLevel <= Log.DEBUG) {
            printLog(Log.DEBUG, "tvlive", formatMessage(who, what, null));
        }
    }

    public static final void logError(String who, String what) {
        // Log.VERBOSE is the lowest Android priority, so this check passes for every standard
        // level.
        if (logLevel >= Log.VERBOSE) {
            printLog(Log.ERROR, "tvlive", formatMessage(who, what, null));
        }
    }

    public static final void logErrorWithThrowable(String who, String what, Throwable e) {
        if (logLevel >= Log.VERBOSE) {
            printLog(Log.ERROR, "tvlive", formatMessage(who, what, e));
        }
    }

    /**
     * 使用Android提供的Log类输出日志
     */
    private static final void printLog(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);

        if (debugEnabled) {
            flushLog();
        }
    }

    private static final String formatMessage(String who, String what, Throwable e) {
        String message = "[";
        // For example, who "Net" and what "timeout" give "[Net]timeout", with the stack trace on
        // the following lines when e is given.
        if (e != null) {
            what = what + "\n" + getStackTraceString(e);
        }
        message = message + who + "]" + what;
        return message;
    }

    private static final void flushLog() {

    }

    public static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        } else {
            // No stack trace when an UnknownHostException is in the cause chain
            Throwable t = tr;

            while (t != null) {
                if (t instanceof UnknownHostException) {
                    return "";
                }

                t = t.getCause();
            }
        }
        // The trace is printed into a string writer so that it comes back as one string.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, false);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
