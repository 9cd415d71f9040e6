/*
 * On the boot-completed broadcast, reads "auto_boot" from the AUTO_BOOT preferences and starts the
 * main activity only when it is 0. A missing value counts as 1, so nothing starts until 0 is
 * saved.
 */
package com.dornelio.tv.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dornelio.tv.activity.MainActivity;

/**
 * 开机启动广播
 */
public class BootSysReceiver extends BroadcastReceiver {
    private int bootState;

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = context.getSharedPreferences("AUTO_BOOT",
                Context.MODE_PRIVATE);
        bootState = preferences.getInt("auto_boot", 1);
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) && bootState == 0) {
            Intent intentBoot = new Intent(context, MainActivity.class);
            // A receiver has no activity task, so the new-task flag is needed to start one.
            intentBoot.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentBoot);
        }
    }
}
