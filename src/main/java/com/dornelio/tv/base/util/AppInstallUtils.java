/*
 * Installs an APK file or, when its package is already present, opens the installed app instead.
 * Installation goes through the system viewer for the package-archive MIME type, started as a new
 * task so that a non-activity context can launch it. Opening tries the normal launcher intent
 * first, then the leanback one. Package presence is checked through the package manager, and a
 * lookup that throws NameNotFoundException counts as absent.
 */
package com.dornelio.tv.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

public class AppInstallUtils {
    public static void install(Context context, File apkFile, String packageName) {
        if (null == apkFile || null == context || !apkFile.exists()) {
            return;
        }

        // The file is made readable and executable by everyone because the system installer,
        // running as another app, reads it from this app's storage.
        apkFile.setReadable(true, false);
        apkFile.setExecutable(true, false);

        // A null or empty packageName counts as missing, so for it the installer is always shown.
        if (!isPackageMissing(context, packageName)) {
            Toast.makeText(context, "应用已经安装~", Toast.LENGTH_SHORT).show();
            launchApp(context, packageName);
        } else {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    private static boolean isPackageMissing(Context context, String packageName) {
        PackageInfo packageInfo = null;
        if (packageName == null || TextUtils.isEmpty(packageName)) {
            return true;
        }

        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        return packageInfo == null;
    }

    public static void launchApp(Context context, String packageName) {
        if (null == context || TextUtils.isEmpty(packageName)) {
            return;
        }

        // A TV app may have only a leanback launcher activity; a package with neither is not opened.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch == null) {
            launch = context.getPackageManager().getLeanbackLaunchIntentForPackage(packageName);
        }
        if (launch != null) {
            context.startActivity(launch);
        }
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageInfo info = null;
        if (null == context || TextUtils.isEmpty(packageName)) {
            return info;
        }

        try {
            info = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return info;
    }


    public static boolean isPackageInstalled(Context context, String packageName) {
        // Returns false for a null context or an empty name without querying the package manager.
        return null != context && !TextUtils.isEmpty(packageName) && null != getPackageInfo(context, packageName);
    }
}
