/*
 * Posts an error code and message to the error-report endpoint without waiting for an outcome:
 * both callbacks are empty, so nothing is retried, stored or returned to the caller. The nested
 * ErrorType enum pairs each error kind with the integer code it sends.
 */
package com.dalsaria.euthenia.report.error;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalsaria.euthenia.core.data.remote.api.ApiUrls;
import com.dalsaria.euthenia.core.data.remote.api.request.RequestCallback;
import com.dalsaria.euthenia.core.data.remote.api.request.Requester;
import com.dalsaria.euthenia.core.data.remote.api.response.CommonResponse;

public class ErrorReportImpl implements ErrorReporter {

    private static final String TAG = ErrorReportImpl.class.getSimpleName();
    private Requester requester = new Requester();


    /**
     * Any int is accepted as code; an ErrorType value supplies one through getCode.
     */
    @Override
    public void reportError(int code, String msg) {
        requester
                .newRequest(ApiUrls.getErrorReportUrl(), new CommonResponse())
                .addParam("code", code)
                .addParam("msg", msg)
                .post()
                .setCallback(new RequestCallback<CommonResponse>() {
                    @Override
                    public void onSuccess(@NonNull CommonResponse response) {

                    }

                    @Override
                    public void onFailure(int code, String msg, @Nullable Throwable throwable) {

                    }
                })
                .execute();
    }

    /**
     * Codes are set explicitly from 1 to 4 rather than taken from ordinal; for example
     * VALIDATEERROR.getCode() returns 4 while its ordinal is 3.
     */
    public enum ErrorType {
        //MediaPlayer出错
        MEDIAPLAYERERROR(1),
        //检查html异常
        OPENHTMLERROR(2),
        //实时监播服务
        REALTIMEAD(3),
        //广告验证服务
        VALIDATEERROR(4);

        private int code;

        ErrorType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
