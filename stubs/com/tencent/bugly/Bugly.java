/*
 * Stand-in for com.tencent.bugly.Bugly (the crash-report and upgrade service), because the Bugly
 * SDK is not served. It keeps the settings it is given and logs one line; nothing is reported.
 */
package com.tencent.bugly;

import android.content.Context;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

public class Bugly {
    private static Context applicationContext;
    private static String appId;
    private static boolean debugMode;
    private static CrashReport.UserStrategy strategy;

    public static synchronized void init(Context context, String appId, boolean isDebug,
                                         CrashReport.UserStrategy strategy) {
        Bugly.applicationContext = context;
        Bugly.appId = appId;
        Bugly.debugMode = isDebug;
        Bugly.strategy = strategy;
        Log.i("Bugly", "stand-in init: appId=" + appId + ", debug=" + isDebug
                + ", channel=" + (strategy == null ? null : strategy.getAppChannel())
                + ", uploadProcess=" + (strategy == null ? null : strategy.isUploadProcess()));
    }
}
