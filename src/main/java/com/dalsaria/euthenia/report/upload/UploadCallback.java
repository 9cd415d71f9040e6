package com.dalsaria.euthenia.report.upload;

/**
 * 上传回调
 */
public interface UploadCallback<T> {

    /**
     * 上传数据
     */
    void upload(T data);

    /**
     * 上传结束
     */
    void onFinished(boolean isSuccess, String msg, T data);
}
