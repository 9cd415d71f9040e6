/*
 * Decides whether a switch is on, either by a single GET to the switch endpoint or from a value
 * cached in AdPrefs, and publishes the answer three ways: to the caller's callback, to a static
 * field read through getSwitchValue, and to an optional static listener. AdPrefs.shouldFetchSwitch
 * picks the path. A successful fetch writes the server's time and switch value back through
 * AdPrefs.saveSwitch. The result and the listener are static, so every instance shares them for
 * the life of the process.
 */
package com.dalsaria.euthenia.report.config;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalsaria.euthenia.core.data.common.callback.AdLoadCallback;
import com.dalsaria.euthenia.core.data.local.prefs.AdPrefs;
import com.dalsaria.euthenia.core.data.remote.api.ApiUrls;
import com.dalsaria.euthenia.core.data.remote.api.request.RequestCallback;
import com.dalsaria.euthenia.core.data.remote.api.request.Requester;
import com.dalsaria.euthenia.core.data.remote.api.response.SwitchResponse;

public class SwitchFetcher implements SwitchFetchable {

    private static final String TAG = SwitchFetcher.class.getSimpleName();

    private Requester requester = new Requester();
    /**
     * Null until the first fetchSwitch delivers a result, then true or false; it holds the latest
     * result from any instance.
     */
    private static Boolean switchValue;
    /**
     * Only one listener is kept, and setListener replaces any earlier one; null means nobody is
     * told.
     */
    private static SwitchListener listener = null;

    public static Boolean getSwitchValue() {
        return switchValue;
    }

    public static void setListener(SwitchListener listener) {
        SwitchFetcher.listener = listener;
    }

    @Override
    public void fetchSwitch(@NonNull String channel, @NonNull String appKey, @NonNull final AdLoadCallback<Boolean> callback) {
        // On the cache path the callback runs before fetchSwitch returns; on the network path it
        // runs later from the request callback.
        if (AdPrefs.shouldFetchSwitch()) {
            // Retries are off and both timeouts are 1500 ms, so a slow server soon ends in
            // onFailure, which reports off.
            requester.newRequest(ApiUrls.getSwitchUrl(), new SwitchResponse())
                    .setRetry(false)
                    .setReadTimeout(1500)
                    .setConnectTimeout(1500)
                    .addParam("key", 28)
                    .addParam("channel", channel)
                    .addParam("appkey", appKey)
                    .addParam("device_name", Build.MODEL)
                    .get()
                    .setCallback(new RequestCallback<SwitchResponse>() {

                        @Override
                        public void onSuccess(@NonNull SwitchResponse response) {
                            Long time = response.getTime();
                            Integer switchInfo = response.getSwitchInfo();
                            // Stored before the value is interpreted, including when the response
                            // carries nulls.
                            AdPrefs.saveSwitch(time, switchInfo);
                            // Switch value 0 means on; 1, any other value or null means off, as a
                            // failed fetch does.
                            if (switchInfo != null && switchInfo == 0) {
                                // The callback runs before switchValue is updated, so a callback
                                // that calls getSwitchValue sees the previous result, or null on
                                // the first run.
                                callback.onResult(true);
                                switchValue = true;
                            } else {
                                callback.onResult(false);
                                switchValue = false;
                            }
                            // The listener gets the same value as the callback, after the static
                            // field has been set.
                            if (listener != null) {
                                listener.onSwitchResult(switchValue);
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg, @Nullable Throwable throwable) {
                            // Failure reports off and writes nothing to AdPrefs.
                            callback.onResult(false);
                            switchValue = false;
                            if (listener != null) {
                                listener.onSwitchResult(switchValue);
                            }
                        }
                    })
                    .execute();
        } else {
            if (AdPrefs.getCachedSwitch()) {
                callback.onResult(true);
                switchValue = true;
            } else {
                callback.onResult(false);
                switchValue = false;
            }
            if (listener != null) {
                listener.onSwitchResult(switchValue);
            }
        }
    }
}
