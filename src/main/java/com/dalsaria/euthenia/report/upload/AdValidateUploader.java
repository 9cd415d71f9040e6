/*
 * Turns a batch of stored ad validation records into one POST to a validation endpoint. Depending
 * on the server's verdict, it then removes the batch from the transmit cache and stores the
 * returned ad data. The request is built and its callback run on TaskExecutors.background. The
 * first record supplies the URL key, the encoded validation data and the ad value for the whole
 * batch, and every record adds one entry to the adids array. AdValidateListener is told the ad
 * value after a failure or a non-suspicious success.
 */
package com.dalsaria.euthenia.report.upload;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.dalsaria.euthenia.core.business.report.validate.AdValidateListener;
import com.dalsaria.euthenia.cache.executor.TaskExecutors;
import com.dalsaria.euthenia.core.data.local.dao.AdDataDao;
import com.dalsaria.euthenia.core.data.local.dao.TransmitDao;
import com.dalsaria.euthenia.core.data.local.dao.factory.DaoFactory;
import com.dalsaria.euthenia.core.data.local.entity.AdValidateRecord;
import com.dalsaria.euthenia.core.data.local.helper.CursorUtils;
import com.dalsaria.euthenia.core.data.remote.api.ApiUrls;
import com.dalsaria.euthenia.core.data.remote.api.codec.ValidateEncoder;
import com.dalsaria.euthenia.core.data.remote.api.request.RequestCallback;
import com.dalsaria.euthenia.core.data.remote.api.request.Requester;
import com.dalsaria.euthenia.core.data.remote.api.response.AdValidateResponse;
import com.dalsaria.euthenia.util.CollectionUtils;
import com.dalsaria.euthenia.util.log.LogUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdValidateUploader implements ListUploadCallback<AdValidateRecord> {

    private static final String TAG = AdValidateUploader.class.getSimpleName();
    private Requester requester;
    /**
     * Transmit cache holding the records waiting to be uploaded; entries are removed only after an
     * accepted upload.
     */
    private TransmitDao cache;
    /**
     * Receives the ad data returned by an accepted validation.
     */
    private AdDataDao adDataCache;

    public AdValidateUploader() {
        requester = new Requester();
        cache = DaoFactory.getInstance().getTransmitDao();
        adDataCache = DaoFactory.getInstance().getAdDataDao();
    }

    @VisibleForTesting
    public AdValidateUploader(Requester requester) {
        this.requester = requester;
    }

    @Override
    public void onListLoaded(@Nullable final List<AdValidateRecord> list) throws JSONException {
        // A null or empty list sends nothing and does not notify AdValidateListener.
        if (!CollectionUtils.isEmpty(list)) {
            JSONArray jsonArray = new JSONArray();
            for (AdValidateRecord adValidate : list) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("uuid", adValidate.getUuid());
                jsonObject.put("adid", adValidate.getAdId());
                jsonObject.put("displaytime", adValidate.getDisplayTime());
                jsonObject.put("istriggered", adValidate.getTriggered(0));
                jsonObject.put("duration", adValidate.getDuration());
                jsonObject.put("adfrom", adValidate.getAdFrom());
                jsonObject.put("dailyfreq", adValidate.getDailyFreq());
                jsonObject.put("totalfreq", adValidate.getTotalFreq());
                jsonObject.put("freqtype", adValidate.getFreqType());
                jsonObject.put("adsign", adValidate.getAdSign());
                jsonArray.put(jsonObject);
            }
            // Only this record's URL key, validation data and ad value are sent, so values that
            // differ in later records do not reach the server.
            AdValidateRecord record = list.get(0);
            // Captured here as final so both callbacks can pass it to AdValidateListener.
            final Integer adValue = record.getAdValue();
            requester.newRequestOn(ApiUrls.getValidateUrl(record.getUrlKey()), new AdValidateResponse(), TaskExecutors.background)
                    .addParam("advalidate", ValidateEncoder.encode(record.getValidateData()))
                    .addJsonParam("adids", jsonArray)
                    .post()
                    .callbackOn(TaskExecutors.background)
                    .setCallback(new RequestCallback<AdValidateResponse>() {
                        @Override
                        public void onSuccess(@NonNull AdValidateResponse response) {
                            // When the response is flagged suspicious, the records stay in the
                            // transmit cache, no ad data is saved and the listener is not called.
                            if (response.isSuspicious(false)) {
                                CursorUtils.report("when suspicious!");
                            } else {
                                LogUtils.info(TAG, response.getMessage());
                                // The batch is removed before the returned ad data is saved; the
                                // delete count is not used.
                                deleteCache(list);
                                adDataCache.save(response.getAdData());
                                new AdValidateListener().onValidated(adValue);
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg, @Nullable Throwable throwable) {
                            // Failure keeps the records in the transmit cache but still notifies
                            // the listener with the batch's ad value.
                            new AdValidateListener().onValidated(adValue);
                        }
                    }).execute();
        }
    }

    /**
     * Tries to remove exactly this batch. If that throws, it tries a delete with null selection
     * and null arguments, the broader delete that the report text calls clearing the cache. If
     * both throw, it reports and returns 0.
     */
    private int deleteCache(@NonNull List<AdValidateRecord> list) {
        int deleteCount;
        try {
            deleteCount = cache.removeAll(list);
        } catch (Throwable throwable) {
            LogUtils.error(TAG, throwable);
            try {
                deleteCount = cache.delete((String) null, (String[]) null);
            } catch (Throwable throwable1) {
                LogUtils.error(TAG, throwable1);
                CursorUtils.report("Delete transmit request cache and clear transmit request cache failed!");
                deleteCount = 0;
            }
        }
        return deleteCount;
    }
}
