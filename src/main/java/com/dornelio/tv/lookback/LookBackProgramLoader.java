/*
 * Fetches the look-back program list for a channel and keeps one result in a static field shared
 * by all callers. A cached result answers load before any request, whatever channelId is passed;
 * only a response with at least one data item is kept, and callers read it through
 * getCachedProgram after onLoaded.
 */
package com.dornelio.tv.lookback;

import okhttp3.Request;

import com.b.a.b.e;
import com.dornelio.tv.base.util.Logger;
import com.dornelio.tv.http.HttpHelper;
import com.dornelio.tv.model.LookBackProgramEntity;

public class LookBackProgramLoader {
    private static LookBackProgramEntity cachedProgram;

    public interface LoadCallback {
        void onLoaded();

        void onLoadFailed();
    }

    public static void load(String channelId, final LoadCallback callback) {
        // On a hit the callback runs at once on the caller's thread, not through the HTTP client.
        if(cachedProgram != null){
            callback.onLoaded();
        }else{
            String url = "http://api.tvservice.example/api/v1/programListHistory/" + channelId;
            Logger.logDebug("RequestUrl:", url);

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
            HttpHelper.getObject(request, LookBackProgramEntity.class, new e() {
                @Override
                public void a(Exception e) {
                    // A request or parse failure leaves cachedProgram untouched.
                    callback.onLoadFailed();
                }

                @Override
                public void a(Object obj) {
                    // Stored before validation; an empty result is dropped again, so the next load
                    // asks anew. Each load answers its own caller.
                    cachedProgram = (LookBackProgramEntity) obj;
                    if(cachedProgram == null || cachedProgram.getData() == null || cachedProgram.getData().size() == 0){
                        cachedProgram = null;
                        callback.onLoadFailed();
                    }else{
                        callback.onLoaded();
                    }
                }
            });
        }
    }

    public static LookBackProgramEntity getCachedProgram() {
        return cachedProgram;
    }

    /**
     * Passing null clears the cache, so the next load requests again.
     */
    public static void setCachedProgram(LookBackProgramEntity cachedProgram) {
        LookBackProgramLoader.cachedProgram = cachedProgram;
    }
}
