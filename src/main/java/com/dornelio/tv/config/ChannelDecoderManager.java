package com.dornelio.tv.config;

import android.content.Context;

import com.dornelio.tv.base.util.ChannelManager;
import com.dornelio.tv.util.PreferenceStore;
import com.dornelio.tv.model.Channel;

/**
 * Per-channel decoder choices, stored by SettingDialog in "DECODE_TYPE" under each channel's id and
 * falling back to the global setting.
 */
public class ChannelDecoderManager {
    private static ChannelDecoderManager instance = new ChannelDecoderManager();
    private PreferenceStore preferences;

    private ChannelDecoderManager() {
    }

    public static ChannelDecoderManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        preferences = new PreferenceStore(context, "DECODE_TYPE");
    }

    public int getCurrentChannelDecoder() {
        return getChannelDecoder(ChannelManager.getInstance().getCurrentChannel());
    }

    /**
     * A null channel always gets the global decoder type.
     */
    public int getChannelDecoder(Channel channel) {
        if (channel == null) {
            return ConfigManager.getInstance().getDecoderType();
        }

        // The same key as SettingDialog: the channel id, or "" for a channel without one.
        String key = channel.getId() == null ? "" : channel.getId();
        return preferences.getInt(key, ConfigManager.getInstance().getDecoderType());
    }
}
