package com.dornelio.tv.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Tells a TV from a phone or tablet.
 */
public class DeviceUtils {
    private static DeviceUtils instance;

    private DeviceUtils() {
    }

    /**
     * The context is not kept, so isMobile reads the configuration current on each call.
     */
    public static synchronized DeviceUtils getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceUtils();
        }
        return instance;
    }

    /**
     * Anything not running in television UI mode counts as mobile.
     */
    public boolean isMobile(Context context) {
        // The mask keeps only the type bits of uiMode and drops the night-mode bits.
        int modeType = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
        return modeType != Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
