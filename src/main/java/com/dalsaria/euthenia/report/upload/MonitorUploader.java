/*
 * Fires a monitoring URL with a GET on the background executor and keeps each record in the
 * monitor cache with a retry count, so a record is dropped after six attempts. upload raises the
 * count and saves the record before sending. Success deletes the record. Failure deletes it too
 * unless the cause is a network exception; in that case it stays cached for a later upload call.
 * onFinished is the completion hook and does nothing here.
 */
package com.dalsaria.euthenia.report.upload;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.dalsaria.euthenia.cache.executor.TaskExecutors;
import com.dalsaria.euthenia.core.data.local.dao.MonitorDao;
import com.dalsaria.euthenia.core.data.local.dao.factory.DaoFactory;
import com.dalsaria.euthenia.core.data.local.entity.MonitorRecord;
import com.dalsaria.euthenia.core.data.local.helper.CursorUtils;
import com.dalsaria.euthenia.core.data.remote.api.request.RequestCallback;
import com.dalsaria.euthenia.core.data.remote.api.request.Requester;
import com.dalsaria.euthenia.core.data.remote.api.response.MonitorResponse;
import com.dalsaria.euthenia.util.ExceptionUtils;
import com.dalsaria.euthenia.util.log.LogUtils;

public class MonitorUploader implements UploadCallback<MonitorRecord> {

    private static final String TAG = MonitorUploader.class.getSimpleName();
    /**
     * 单个监播的最大失败尝试次数
     */
    private static final int MAX_RETRY_COUNT = 6;
    private Requester requester;
    private MonitorDao cache;

    public MonitorUploader() {
        requester = new Requester();
        cache = DaoFactory.getInstance().getMonitorDao();
    }

    /**
     * Takes the Requester from the caller; the monitor cache is not set by this constructor.
     */
    @VisibleForTesting
    public MonitorUploader(Requester requester) {
        this.requester = requester;
    }

    @Override
    public void upload(@NonNull final MonitorRecord data) {
        int retryCount = data.getRetryCount(0);
        // For a record starting at 0, calls one to six raise the count to 1 through 6 and send;
        // the seventh sees 6 >= 6 and deletes without sending, so at most six requests go out.
        if (retryCount >= MAX_RETRY_COUNT) {
            deleteCache(data);
        } else {
            // The raised count is saved before the request, so the attempt is counted even if no
            // callback ever arrives.
            data.setRetryCount(++retryCount);
            // If the save throws, saveCache deletes the record, but the request below is still
            // sent.
            saveCache(data);

            requester.newRequestOn(data.getUrl(), new MonitorResponse(), TaskExecutors.background)
                    .get()
                    .callbackOn(TaskExecutors.background)
                    .setCallback(new RequestCallback<MonitorResponse>() {
                        @Override
                        public void onSuccess(@NonNull MonitorResponse response) {
                            deleteCache(data);
                            onFinished(true, response.toString(), data);
                        }

                        @Override
                        public void onFailure(int code, String msg, @Nullable Throwable throwable) {
                            // 网络异常时保留缓存以便重试
                            if (throwable == null || !ExceptionUtils.isNetworkException(throwable)) {
                                // A null throwable counts as a non-network failure, so the record
                                // is deleted.
                                deleteCache(data);
                            }
                            // The message is empty when there is no throwable; otherwise it is the
                            // throwable's message, which may be null.
                            onFinished(false, throwable == null ? "" : throwable.getMessage(), data);
                        }
                    })
                    .execute();
        }
    }

    @Override
    public void onFinished(boolean isSuccess, String msg, MonitorRecord data) {

    }

    /**
     * Removes only this record. If that throws, it tries a delete with null selection and null
     * arguments, the broader delete that the report text calls clearing the cache. It returns 0 if
     * both fail.
     */
    private int deleteCache(@NonNull MonitorRecord data) {
        int deleteCount;
        try {
            deleteCount = cache.remove(data);
        } catch (Throwable throwable) {
            LogUtils.error(TAG, throwable);
            try {
                deleteCount = cache.delete((String) null, (String[]) null);
            } catch (Throwable throwable1) {
                LogUtils.error(TAG, throwable1);
                CursorUtils.report("Delete monitor cache and clear monitor cache failed!");
                deleteCount = 0;
            }
        }
        return deleteCount;
    }

    /**
     * Returns the save count, or 0 on failure, in which case the record is also removed through
     * deleteCache.
     */
    private int saveCache(@NonNull MonitorRecord data) {
        int insertCount;
        try {
            insertCount = cache.save(data);
        } catch (Throwable throwable) {
            LogUtils.error(TAG, throwable);
            insertCount = 0;
            deleteCache(data);
        }
        return insertCount;
    }
}
