/*
 * Stand-in for com.tencent.bugly.beta.Beta (the upgrade part of Bugly), because the Bugly SDK is
 * not served. It only keeps the settings the application writes; no upgrade is ever checked.
 */
package com.tencent.bugly.beta;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Beta {
    public static boolean autoInit = true;
    public static long initDelay = 0;
    public static boolean autoCheckUpgrade = true;
    public static int upgradeDialogLayoutId = 0;
    public static boolean autoDownloadOnWifi = false;
    public static List<Class<? extends Activity>> canShowUpgradeActs =
            new ArrayList<Class<? extends Activity>>();

    /**
     * The hot-fix engine is not part of the stand-in; this only logs.
     */
    public static void installTinker() {
        Log.i("Beta", "stand-in installTinker: nothing installed");
    }
}
