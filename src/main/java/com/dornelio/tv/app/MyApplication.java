/*
 * Sets up process-wide services when the app process starts. attachBaseContext runs first,
 * installing MultiDex and then Tinker patch support through Bugly Beta. onCreate then configures
 * Bugly crash reporting and upgrade checks, followed by screen scaling, the CONFIG and DECODE_TYPE
 * preference stores, the HTTP helper and Fresco. ConfigManager and ChannelDecoderManager read
 * their preferences only after their init here, so later callers rely on onCreate having run.
 */
package com.dornelio.tv.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.ralredor.uicompat.scale.ScreenScale;
import com.dorvivia.live.pie.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.dornelio.tv.activity.MainActivity;
import com.dornelio.tv.config.ChannelDecoderManager;
import com.dornelio.tv.config.ConfigManager;
import com.dornelio.tv.http.HttpHelper;

import java.util.List;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        initCrashReport();
        ScreenScale.getInstance(this);
        ConfigManager.getInstance().init(this);
        ChannelDecoderManager.getInstance().init(this);
        HttpHelper.init(this);

        Fresco.initialize(this);
    }

    private void initCrashReport() {
        // 初始化Bugly
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        // isMainProcess is asked once here, so only the process whose name equals the package name
        // uploads crashes. Application onCreate runs in every process of the app, but the other
        // processes upload nothing.
        strategy.setUploadProcess(isMainProcess()); // 设置是否上报主进程

        // Beta配置项
        strategy.setAppChannel("dalsaria");
        Beta.autoInit = true;
        // Upgrade checks wait 5000 ms after init. The upgrade dialog uses the app's own layout and
        // appears only over MainActivity.
        Beta.initDelay = 5000;
        Beta.autoCheckUpgrade = true;
        Beta.upgradeDialogLayoutId = R.layout.view_upgrade_dialog;
        Beta.autoDownloadOnWifi = true;
        Beta.canShowUpgradeActs.add(MainActivity.class);

        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
    }

    private boolean isMainProcess() {
        boolean isMainProcess = false;

        ActivityManager activityMgr = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = activityMgr.getRunningAppProcesses();
        String packageName = getPackageName();
        int pid = android.os.Process.myPid();
        // An app's default process is named after its package, so a match on both pid and name
        // marks the main process; an empty list leaves the result false.
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : processInfoList) {
            if (pid == appProcessInfo.pid && packageName.equals(appProcessInfo.processName)) {
                isMainProcess = true;
                break;
            }
        }

        return isMainProcess;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // MultiDex must be installed here, before onCreate, because classes in secondary dex files
        // cannot load until it runs.
        MultiDex.install(base);

        Beta.installTinker();
    }
}
