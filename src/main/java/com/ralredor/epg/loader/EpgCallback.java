package com.ralredor.epg.loader;

/**
 * Answer of EpgAgent.requestEpg, always on the main thread.
 */
public interface EpgCallback {
    /**
     * The guide JSON of the requested channel and day.
     */
    void onResult(String json);

    /**
     * No guide: an error, a status other than 200 or a blank body.
     */
    void onEmpty();
}
