/*
 * Sends the device's model, MAC address, CPU, memory and storage details to the device-info
 * endpoint in one POST, guarded by a reported flag in AdPrefs. The flag is set only in the success
 * callback, so after a failed post the next reportDeviceInfo call sends again. Calls made while a
 * post is still in flight also send, because the flag is not yet set.
 */
package com.dalsaria.euthenia.report.device;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.dalsaria.euthenia.core.business.report.base.BaseCallback;
import com.dalsaria.euthenia.core.data.local.prefs.AdPrefs;
import com.dalsaria.euthenia.core.data.remote.api.ApiUrls;
import com.dalsaria.euthenia.core.data.remote.api.request.RequestCallback;
import com.dalsaria.euthenia.core.data.remote.api.request.Requester;
import com.dalsaria.euthenia.core.data.remote.api.response.DeviceInfoResponse;
import com.dalsaria.euthenia.manager.DalsariaAdManager;
import com.dalsaria.euthenia.util.DeviceUtils;
import com.dalsaria.euthenia.util.NetworkUtils;

/**
 * 报备设备信息
 * 可以多次调用 {@link #reportDeviceInfo()} 方法, {@link #reportDeviceInfo()} 会自行判断是否需要再次进行请求提交设备信息
 */
public class DeviceInfoReportImpl extends BaseCallback implements DeviceInfoReporter {

    private static final String TAG = DeviceInfoReportImpl.class.getSimpleName();

    private Requester requester;

    public DeviceInfoReportImpl() {
        requester = new Requester();
    }

    /**
     * Takes the Requester from the caller instead of building one.
     */
    @VisibleForTesting
    public DeviceInfoReportImpl(Requester requester) {
        this.requester = requester;
    }

    /**
     * 提交设备信息
     */
    @Override
    public void reportDeviceInfo() {
        if (!AdPrefs.isDeviceInfoReported()) {
            // Runs on each attempt while the flag is clear, ahead of the DeviceUtils getters read
            // for the parameters.
            DeviceUtils.init();
            requester
                    .newRequest(ApiUrls.getDeviceInfoUrl(), new DeviceInfoResponse())
                    .addParam("model", Build.MODEL)
                    .addParam("mac", NetworkUtils.getMac(DalsariaAdManager.getInstance().getApplicationContext()))
                    .addParam("cpu", DeviceUtils.getCpu())
                    .addParam("men", DeviceUtils.getMemory())
                    .addParam("storage", DeviceUtils.getStorage(DalsariaAdManager.getInstance().getApplicationContext()))
                    .post()
                    .setCallback(new RequestCallback<DeviceInfoResponse>() {
                        @Override
                        public void onSuccess(@NonNull DeviceInfoResponse response) {
                            AdPrefs.markDeviceInfoReported();
                        }

                        // Failure is ignored and the flag stays clear, which is what lets a later
                        // call retry.
                        @Override
                        public void onFailure(int code, String msg, @Nullable Throwable throwable) {
                        }
                    })
                    .execute();
        }
    }
}
