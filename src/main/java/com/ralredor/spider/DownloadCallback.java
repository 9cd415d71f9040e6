package com.ralredor.spider;

/**
 * Callback notified after the spider jar has been prepared.
 */
public interface DownloadCallback {

    /**
     * Notify that spider jar has been prepared from assets.
     *
     * @param errorCode 0 - success or excludes other values
     */
    void onDownloaded(int errorCode);
}//DownloadCallback
