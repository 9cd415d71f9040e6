/*
 * Logs at error level, replacing a null message with an empty one.
 */
package com.common.util.log;

import android.util.Log;

public class LogUtils {
    private LogUtils() {
    }

    public static void log(String tag, String msg, Throwable t) {
        Log.e(tag, msg == null ? "" : msg, t);
    }
}
