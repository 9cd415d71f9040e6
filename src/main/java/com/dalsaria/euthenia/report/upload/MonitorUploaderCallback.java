/*
 * Pairs a MonitorUploader with one MonitorRecord as a RequestCallback for a CommonResponse. Both
 * fields are final and set only in the constructor. Both handlers have empty bodies, so neither
 * outcome changes the record or the uploader.
 */
package com.dalsaria.euthenia.report.upload;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalsaria.euthenia.core.data.local.entity.MonitorRecord;
import com.dalsaria.euthenia.core.data.remote.api.request.RequestCallback;
import com.dalsaria.euthenia.core.data.remote.api.response.CommonResponse;

class MonitorUploaderCallback implements RequestCallback<CommonResponse> {

    final MonitorUploader uploader;
    final MonitorRecord data;

    MonitorUploaderCallback(MonitorUploader uploader, MonitorRecord data) {
        this.uploader = uploader;
        this.data = data;
    }

    @Override
    public void onSuccess(@NonNull CommonResponse response) {
    }

    @Override
    public void onFailure(int code, String msg, @Nullable Throwable throwable) {
    }
}
