/*
 * Reads app-wide settings from the CONFIG preference store, here the decoder type.
 * ChannelDecoderManager uses that value as the fallback for channels without their own choice.
 */
package com.dornelio.tv.config;

import android.content.Context;

import com.dornelio.tv.decoder.DecoderMode;
import com.dornelio.tv.util.PreferenceStore;

public class ConfigManager {
    private static ConfigManager instance = new ConfigManager();
    private PreferenceStore preferences;

    /**
     * Only the first call creates the store, and getDecoderType needs it, so init must run before
     * any read; MyApplication.onCreate makes this call.
     */
    public void init(Context context) {
        if (preferences == null) {
            preferences = new PreferenceStore(context, "CONFIG");
        }
    }

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    public int getDecoderType() {
        // Without a stored value, the intelligent decoder mode is the default.
        return preferences.getInt("decoder", DecoderMode.INTELLIGENT_DECODER.getValue());
    }
}
