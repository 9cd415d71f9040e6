package com.dornelio.tv.config;

import com.dornelio.tv.util.PreferenceStore;
import com.dornelio.tv.model.Channel;

/**
 * Per-channel decoder choices, stored under each channel's hashCode and falling back to the global
 * setting.
 */
public class ChannelDecoderManager {
    private static ChannelDecoderManager instance = new ChannelDecoderManager();
    private PreferenceStore preferences;
    private Channel currentChannel;

    private ChannelDecoderManager() {
    }

    public static ChannelDecoderManager getInstance() {
        return instance;
    }

    public int getCurrentChannelDecoder() {
        return getChannelDecoder(currentChannel);
    }

    /**
     * A null channel always gets the global decoder type.
     */
    public int getChannelDecoder(Channel channel) {
        if (channel == null) {
            return ConfigManager.getInstance().getDecoderType();
        }

        // The key is only stable if Channel.hashCode stays the same across runs.
        String key = "" + channel.hashCode();
        return preferences.getInt(key, ConfigManager.getInstance().getDecoderType());
    }
}
