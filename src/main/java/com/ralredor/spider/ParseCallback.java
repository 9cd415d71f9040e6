package com.ralredor.spider;

import java.util.HashMap;

/**
 * Spider callback
 */
public interface ParseCallback {

    /**
     * Notify play url has been spidered by spider.jar
     *
     * @param url  the spidered url
     * @param extras extras includes something of spider, such as seekTo, duration
     */
    void onSuccess(String url, HashMap<String,Object> extras);

    /**
     * Notify failed to spider video url by spider.jar
     */
    void onFailure();
}//ParseCallback
